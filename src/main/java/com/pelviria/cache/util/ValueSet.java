package com.pelviria.cache.util;

/**
 * Defines a ValueSet.
 */
class ValueSet {
    /**
	 * 该索引位置只是用在生成hashcode的过程中
     * Index position of this value
     */
    public int pos;

	/**
	 * 该索引位置只是用在生成hashcode的过程中
     * The value at the <code>pos</code> index
     * position.
     */
    public int value;

}
