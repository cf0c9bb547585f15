/*
 * Read-only holder for one entry of the server's purposeList. ActiveDataImport builds it from the
 * PURPOSE, NAME, TREE and DEPTH keys, using an empty string when a value is missing or null.
 */
package com.dalnorex.sunjincnsfa.active.data;

public class ActivePurposeData {

    private String mPurpose;
    private String mName;
    private String mTree;
    private String mDepth;

    public ActivePurposeData(String purpose, String name, String tree, String depth) {

        mPurpose = null;
        mName = null;
        mTree = null;
        mDepth = null;

        mPurpose = purpose;
        mName = name;
        mTree = tree;
        mDepth = depth;
    }

    public String getPurpose() {
        return mPurpose;
    }

    public String getName() {
        return mName;
    }

    public String getTree() {
        return mTree;
    }

    public String getDepth() {
        return mDepth;
    }
}
