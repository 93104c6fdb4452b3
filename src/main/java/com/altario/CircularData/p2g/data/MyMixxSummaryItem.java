package com.altario.CircularData.p2g.data;

/**
 * A tile of the MyMixx summary grid: a menu entry with the summary value it shows. The tile's
 * view id is its menu id; its label is its title.
 */
public class MyMixxSummaryItem extends GenericMenuItem {

	private String summary;

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTileId(int tileId) {
		setMenuId(tileId);
	}

	public String getLabel() {
		return getTitle();
	}
}
