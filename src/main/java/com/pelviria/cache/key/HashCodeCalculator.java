package com.pelviria.cache.key;

/**
 * Generate hash code from int values.
 */
public final class HashCodeCalculator {

    private static final int INITIAL_HASH = 17;
    private static final int MULTIPLIER = 37;
    
    private long checkSum;
    private int count;
    
	/**
	 * The current hashcode for the values appended so far.
	 */
    private int hashCode = INITIAL_HASH;

	/**
	 * Weights each value by its position. Appending 1 then 2 gives weighted values 1 and 4,
	 * checksum 5. Appending 2 then 1 gives 2 and 2, checksum 4.
	 */
	public void append(final int value) {
        ++this.count; // increment the number of items in the array
        
        // Even appended values generate the same hashcode as odd, 
        // we make the hashcodes unique by including a running count
        // of the number of items appended to this hashcode.
        int val = this.count * value;
        
        // xor the value with a right-shift of itself to 
        // make the left-most characters of the number
        // influence the value of the hashcode
        this.hashCode = (MULTIPLIER * this.hashCode ) + (val ^ (val>>>16 ));
        
        // checksum to ensure we don't get any 
        // hashcode collisions
        this.checkSum += val;
	
	}
	
	public long getCheckSum() {
		return this.checkSum;
	}
	
	public int getHashCode() {
		return this.hashCode;
	}
}
