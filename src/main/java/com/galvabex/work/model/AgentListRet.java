package com.galvabex.work.model;

import java.util.List;

/**
 * Reply of the agent list.
 */
public class AgentListRet {
    /**
     * ret is never read here; agentList is null when the reply lacks it.
     */
    private int ret;
    private List<User> agentList;

    public List<User> getAgentList() {
        return agentList;
    }
}
