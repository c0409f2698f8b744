package com.misarel.gsp.android.dc.model;

/**
 * The server regions the SDK's hosts are chosen by (setting gsp_dc_serverNode).
 */
public enum DcServerNode {
    CN, TW, OVERSEA, SG, KO, TEST
}
