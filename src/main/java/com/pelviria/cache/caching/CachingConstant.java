/*
 * Holds string constants for cache access modes (read-only, read-write, update, no cache) and for
 * info categories; each value is the upper-case suffix of the constant's name.
 */
package com.pelviria.cache.caching;

public class CachingConstant {

	  public static final String CACHE_ATTRIBUTES_READONLY = "READONLY";

	  public static final String CACHE_ATTRIBUTES_READWRITE = "READWRITE";

	  public static final String CACHE_ATTRIBUTES_UPDATE = "UPDATE";

	  public static final String CACHE_ATTRIBUTES_NOCACHE = "NOCACHE";


	  public static final String CACHE_ATTRIBUTES_INFOANNOUNCE = "INFOANNOUNCE";

	  public static final String CACHE_ATTRIBUTES_INFOUPDATE = "INFOUPDATE";

	  public static final String CACHE_ATTRIBUTES_INFOEXPIRY = "INFOEXPIRY";

	  public static final String CACHE_ATTRIBUTES_INFOAUTOMATED = "INFOAUTOMATED";


}
