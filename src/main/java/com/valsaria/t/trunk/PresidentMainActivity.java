/*
 * Reuses MainActivity's screen with the president layout and PresidentAppGrid as its app grid.
 */
package com.valsaria.t.trunk;

/**
 * 园长的主界面: MainActivity 的四个标签, 教学应用为 PresidentAppGrid
 */
public class PresidentMainActivity extends MainActivity {

	@Override
	protected int layoutId() {
		return R.layout.president_maintabs;
	}

	@Override
	protected Class<?> appGridClass() {
		return PresidentAppGrid.class;
	}
}
