package com.galvabex.work.model;

import java.util.List;

/**
 * Reply of a post list. channelList (good tab), channelInfo (channel page) and
 * friendRecommendList (friend tab) come only from some endpoints.
 */
public class PostListRet {
    /**
     * Lists the endpoint does not send stay null, so check each before use.
     */
    private int ret;
    private List<Post> postList;
    private List<Channel> channelList;
    private Channel channelInfo;
    private List<User> friendRecommendList;

    public List<Post> getPostList() {
        return postList;
    }

    public List<Channel> getChannelList() {
        return channelList;
    }

    public Channel getChannelInfo() {
        return channelInfo;
    }

    public List<User> getFriendRecommendList() {
        return friendRecommendList;
    }
}
