/*
 * Describes a group number: its id, number and name, flags for admin, agent, logged-in and
 * login-allowed, whether the group is open, counts of logged-in and logged-off agents, and an
 * Agents wrapper. Agent and Agents are package-private nested classes, so code outside this
 * package can call getAgents but cannot name the returned type.
 */
package se.talrimex.one.common.data.model;

import java.util.List;

public class Groupnumber {
    private String id;
    private String number;
    private String name;
    private boolean admin;
    private boolean agent;
    private boolean open;
    private boolean loggedIn;
    private boolean loginAllowed;
    /**
     * The two agent counts are stored fields and are not derived from the agent list.
     */
    private int numberOfLoggedInAgents;
    private int numberOfLoggedOffAgents;
    private Agents agents;

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isAgent() {
        return agent;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isLoginAllowed() {
        return loginAllowed;
    }

    public int getNumberOfLoggedInAgents() {
        return numberOfLoggedInAgents;
    }

    public int getNumberOfLoggedOffAgents() {
        return numberOfLoggedOffAgents;
    }

    public Agents getAgents() {
        return agents;
    }


    /**
     * Per-agent record holding an id, name and msisdn, plus loggedIn and user flags returned as
     * stored.
     */
    static class Agent {
        private String id;
        private String name;
        private String msisdn;
        private boolean loggedIn;
        private boolean user;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getMsisdn() {
            return msisdn;
        }

        public boolean isLoggedIn() {
            return loggedIn;
        }

        public boolean isUser() {
            return user;
        }
    }

    static class Agents {
        /**
         * agentList is private and has no getter, so only code inside Groupnumber can read it.
         */
        private List<Agent> agentList;
    }

}
