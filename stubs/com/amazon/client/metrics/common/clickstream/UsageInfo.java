/*
 * Stand-in for the click-stream library's usage information: which page, metric, team and site a
 * click-stream event is about, with the sub-page type and the page action.
 */
package com.amazon.client.metrics.common.clickstream;

public class UsageInfo {

    private final String mPageType;
    private final String mHitType;
    private final String mTeamName;
    private final String mSiteVariant;
    private String mSubPageType;
    private String mPageAction;

    public UsageInfo(String pageType, String hitType, String teamName, String siteVariant) {
        mPageType = pageType;
        mHitType = hitType;
        mTeamName = teamName;
        mSiteVariant = siteVariant;
    }

    public void setSubPageType(String subPageType) {
        mSubPageType = subPageType;
    }

    public void setPageAction(String pageAction) {
        mPageAction = pageAction;
    }

    @Override
    public String toString() {
        return "{pageType=" + mPageType + ", hitType=" + mHitType + ", team=" + mTeamName
                + ", site=" + mSiteVariant
                + (mSubPageType == null ? "" : ", subPageType=" + mSubPageType)
                + (mPageAction == null ? "" : ", pageAction=" + mPageAction) + "}";
    }
}
