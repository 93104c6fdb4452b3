package com.altario.util;

/**
 * The targeting of one ad request, read by AdViewHelper: the placement page (set as the ad slot or
 * ad type; 0 means none, and such a request carries no targeting), the position on the page (set
 * as the position or the ad index; -1 means unset), the tile (set as the format, size or count;
 * -1 means unset), the category and the order (correlator) id, which the screens set to the time
 * they were shown (0 means unset).
 */
public class AdParams
{
    private int page;
    private int position = -1;
    private int tile = -1;
    private long categoryId;
    private long orderId;

    private AdParams()
    {
    }

    public int getPage()
    {
        return page;
    }

    public int getPosition()
    {
        return position;
    }

    public int getTile()
    {
        return tile;
    }

    public long getCategoryId()
    {
        return categoryId;
    }

    public long getOrderId()
    {
        return orderId;
    }

    public boolean isDefaultRequest()
    {
        return page == 0;
    }

    public static class Builder
    {
        private final AdParams params = new AdParams();

        public Builder setAdSlot(int adSlot)
        {
            params.page = adSlot;
            return this;
        }

        public Builder setAdType(int adType)
        {
            params.page = adType;
            return this;
        }

        public Builder setPosition(int position)
        {
            params.position = position;
            return this;
        }

        public Builder setAdIndex(int adIndex)
        {
            params.position = adIndex;
            return this;
        }

        public Builder setAdFormat(int adFormat)
        {
            params.tile = adFormat;
            return this;
        }

        public Builder setSize(int size)
        {
            params.tile = size;
            return this;
        }

        public Builder setCount(int count)
        {
            params.tile = count;
            return this;
        }

        public Builder setTimestamp(long timestamp)
        {
            params.orderId = timestamp;
            return this;
        }

        public AdParams build()
        {
            return params;
        }
    }
}
