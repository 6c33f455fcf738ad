package me.imid.fuubo.utils;

/**
 * Description of a single link, for use in building a Spannable.
 */
class LinkSpec {
	/**
	 * Start and end are character offsets of the link within the text being spanned.
	 */
	@SuppressWarnings({"UnusedDeclaration"}) String url;
	int start;
	int end;
}
