package com.tencent.qcloud.matchvideo.mainui.list;

/**
 * This interface is for a container activity of all children fragments,
 * the container activity must implement this interface and the child fragment
 * can use it to communicate with its activity.
 */
public interface BackHandledInterface {
    /*

     *Set the fragment to handle you events.
     */
    public abstract void setSelectedFragment(BackHandledFragment backHandledFragment);
}
