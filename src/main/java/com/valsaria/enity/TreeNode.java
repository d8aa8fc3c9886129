/*
 * Bare holder of a parent, a child list and a type starting at 0.
 */
package com.valsaria.enity;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
	Object parent;
	List<Object> childs = new ArrayList<Object>();
	int type = 0;
}
