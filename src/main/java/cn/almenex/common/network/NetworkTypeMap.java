package cn.almenex.common.network;

public final class NetworkTypeMap
{
    // Maps NetworkType ordinals to switch case indices.
    public static final int[] NETWORK_TYPE_SWITCH_MAP = new int[NetworkType.values().length];

    /**
     * Values start at 1, so 0 marks any NetworkType constant not listed here.
     */
    static
    {
        NETWORK_TYPE_SWITCH_MAP[NetworkType.AUTO.ordinal()] = 1;
        NETWORK_TYPE_SWITCH_MAP[NetworkType.WIFI.ordinal()] = 2;
        NETWORK_TYPE_SWITCH_MAP[NetworkType.CMWAP.ordinal()] = 3;
        NETWORK_TYPE_SWITCH_MAP[NetworkType.CMNET.ordinal()] = 4;
        NETWORK_TYPE_SWITCH_MAP[NetworkType.NONE.ordinal()] = 5;
    }
}
