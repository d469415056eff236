/*
 * Holds a web query's success flag and description and can fill them from an XML pull parser.
 * parseStatus walks the subtree of the parser's current element. It reads code and description
 * only after a status element has been seen, either as the starting element or earlier in the
 * walk. A code of 0 marks success, and any other integer marks failure.
 */
package com.pelletra.android.util;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WebQueryStatus {

	public static final int STATUS_SUCCESSFUL = 0;
	public static final int STATUS_FAILED = 1;
	
	public static final String TAG_STATUS_ENTRY = "status";
	public static final String TAG_STATUS_CODE = "code";
	public static final String TAG_STATUS_DESCRIPTION = "description";
	
	private boolean mStatus;
	private String mDescription;

	public WebQueryStatus(final boolean status, final String desc) {
		mStatus = status;
		mDescription = desc;
	}
	
	/**
	 * Starts as failed with an empty description until parseStatus or the setters change it.
	 */
	public WebQueryStatus() {
		this(false,"");
	}
	
	public boolean getStatus() {
		return mStatus;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public void setStatus(final boolean status) {
		mStatus = status;
	}
	
	public void setDescription(final String description) {
		mDescription = description;
	}
	
	// Reads the code and description of a status element into status; returns whether a status element was found.
	public static boolean parseStatus (XmlPullParser xml_parser,WebQueryStatus status) throws XmlPullParserException, IOException {
		boolean parsed_status = false;
		boolean found_status = false;
		// The loop stops at the first end tag at or above this depth, which is the closing tag of
		// the starting element, or at the end of the document.
		int parser_depth = xml_parser.getDepth();

		if (TAG_STATUS_ENTRY.equals(xml_parser.getName())) {
			found_status = true;
			parsed_status = true;
		}
		while(true) {
			int next_status = xml_parser.next();
			if((next_status == XmlPullParser.END_TAG && xml_parser.getDepth() <= parser_depth) ||
					next_status == XmlPullParser.END_DOCUMENT) {
				break;
			}
			if(next_status == XmlPullParser.START_TAG) {
				String tag_name = xml_parser.getName();
				if (TAG_STATUS_ENTRY.equals(tag_name)) {
					found_status = true;
					parsed_status = true;
				} else if (TAG_STATUS_CODE.equals(tag_name) && found_status) {
					// Only the next token is checked, so an empty or nested element leaves the
					// status unchanged. Non-numeric text makes Integer.parseInt throw, and that
					// exception is not caught here.
					next_status = xml_parser.next();
					if (next_status == XmlPullParser.TEXT) {
						int code_num = Integer.parseInt(xml_parser.getText());
						if (code_num == STATUS_SUCCESSFUL) {
							status.setStatus(true);
						} else {
							status.setStatus(false);
						}
					}
				} else if(TAG_STATUS_DESCRIPTION.equals(tag_name) && found_status) {
					next_status = xml_parser.next();
					if (next_status == XmlPullParser.TEXT) {
						status.setDescription(xml_parser.getText());
					}
				}
			}
		}
		
		// True if a status element was found, even when it held no code or description.
		return parsed_status;
	}
}
