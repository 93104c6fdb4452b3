package com.altario.CircularData.p2g.data.enums;

/**
 * How a circular page is shown: full size or as a minimized preview.
 */
public enum ViewTypeEnum {
	NORMAL,
	MINIMIZED
}
