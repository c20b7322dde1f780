package com.pelmedex.adapter;

/**
 * Adapter for wheel items.
 * 滚轮适配器
 */
public interface WheelAdapter {
    
	/**
     * Gets items count
     * 获取条目数目
     */
    int getItemsCount();
    
    /**
     * Gets a wheel item by index.
     * 通过下标获取一个滚轮条目
     * @param index the item index
     * @return the wheel item text
     */
    String getItem(int index);
    
    /**
     * Gets maximum item length.
     * @return the maximum item length
     */
    int getMaximumLength();
}
