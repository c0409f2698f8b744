package com.misarel.hei.adapter;

import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.adapter.function.BasicAdapterBase;
import com.misarel.hei.adapter.function.PayAdapterBase;

/**
 * One channel's adapters: account, pay and basic (lifecycle). Any of them may be missing (null).
 */
public class ChannelAdapterBase {
    private final String channelName;
    private AccountAdapterBase accountAdapter;
    private PayAdapterBase payAdapter;
    private BasicAdapterBase basicAdapter;

    public ChannelAdapterBase(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelName() {
        return channelName;
    }

    public AccountAdapterBase getAccountAdapter() {
        return accountAdapter;
    }

    public PayAdapterBase getPayAdapter() {
        return payAdapter;
    }

    public BasicAdapterBase getBasicAdapter() {
        return basicAdapter;
    }

    /** Takes an adapter object in the role its type gives it. */
    void add(Object adapter) {
        if (adapter instanceof AccountAdapterBase) {
            accountAdapter = (AccountAdapterBase) adapter;
        } else if (adapter instanceof PayAdapterBase) {
            payAdapter = (PayAdapterBase) adapter;
        } else if (adapter instanceof BasicAdapterBase) {
            basicAdapter = (BasicAdapterBase) adapter;
        }
    }
}
