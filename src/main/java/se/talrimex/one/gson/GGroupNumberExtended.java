/*
 * Extends GGroupNumber with open and login flags, agent counters, the agent list and the current
 * user's admin and agent flags, all filled by Gson. setLoggedIn keeps the logged-in and logged-out
 * counters in step with the user's flag. getRole folds the two role flags into one of four Role
 * values.
 */
package se.talrimex.one.gson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/* Extends group number to include information about agents */
public class GGroupNumberExtended extends GGroupNumber {
	
	@SerializedName("open")
	private boolean isOpen;
	
	@SerializedName("loggedIn")
	private boolean loggedIn;
	
	@SerializedName("loginAllowed")
	private boolean isLoginAllowed;
	
	@SerializedName("numberOfLoggedInAgents")
	private int nAgentsLoggedIn;
	
	@SerializedName("numberOfLoggedOutAgents")
	private int nAgentsLoggedOut;
	
	@SerializedName("agents")
	private Agents agents;
	
	@SerializedName("admin")
	private boolean isAdmin; 
	
	@SerializedName("agent")
	private boolean isAgent;
	
	
	
	/**
	 * Matches a JSON object that wraps the "agentList" array.
	 */
	public class Agents {
		
		@SerializedName("agentList")
		private List <Agent> agents;

		@Override
		public String toString() {
			// Joins each agent's text between brackets with no separator. Throws
			// NullPointerException if agentList was absent.
			StringBuilder mRet = new StringBuilder("[");
			
			for(Agent a: agents) {
				mRet.append( a.toString() );
			}
			
			return mRet.append("]").toString();
		}
		
		public List<Agent> getAgents() {
			return agents;
		}
		

    }
	
	public class Agent implements Comparable<Agent> {
		
		@SerializedName("id")
		private String id;

		@SerializedName("name")
		private String name;
		
		@SerializedName("msisdn")
		private String msisdn;
		
		@SerializedName("loggedIn")
		private boolean loggedIn;
		
		@SerializedName("user")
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
		
		/**
		 * Changes only this agent's flag; the outer group's counters are left untouched.
		 */
		public void setLoggedIn(boolean loggedIn) {
			this.loggedIn = loggedIn;
		}		
		
		public boolean isUser() {
			return user;
		}

		@Override
		public String toString() {
			return "[ id:" + id + " name:" + name + " msisdn:" + msisdn + " loggedIn:" + loggedIn + " user:" + user + "]";
		}

		@Override
		public int compareTo(Agent another) {
			// Orders agents by name using String.compareTo, which is case-sensitive and compares
			// character codes, so "Bo" sorts before "anna". A null name throws.
			return name.compareTo(another.name);
		}
		
		

    }
	
	public enum Role {
		ADMIN,
		AGENT,
		ADMIN_AND_AGENT,
		INDETERMINATE
		
	}
	
	
	
	/** Whether the login is allowed for this group number **/
	public boolean isLoginAllowed() {
		return isLoginAllowed;
	}
	
	/** Number of logged in agents **/
	public int getNumberOfLoggedInAgents() {
		return nAgentsLoggedIn;
	}
	
	/** Whether the group number is open **/
	public boolean isOpen() {
		return isOpen;
	}
	
	/** Whether the user is logged in to this group number **/
	public boolean isUserLoggedIn() {
		return loggedIn;
	}
	
	/** Set whether the user is logged in to this group number **/
	public void setLoggedIn(boolean loggedIn) {
		// The counters shift on every call, even when the flag already had that value. Call it
		// only on a real change; calling it twice with true adds two agents.
		this.loggedIn = loggedIn;
		
		// Adjust agent count
		if (this.loggedIn) {
			nAgentsLoggedIn++;
			nAgentsLoggedOut--;
		}
		else {
			nAgentsLoggedIn--;
			nAgentsLoggedOut++;
		}
	}
	
	/** Returns the list of agents **/
	public List<Agent> getAgents() {
		// Throws NullPointerException when the response had no "agents" section.
		return agents.getAgents();
	}

	/** Returns this users role on the group number */
	public Role getRole() {
		// Example: isAdmin true and isAgent false gives ADMIN, and both false gives INDETERMINATE.
		if (isAdmin && isAgent)
			return Role.ADMIN_AND_AGENT;
		else if (isAdmin && !isAgent)
			return Role.ADMIN;
		else if (!isAdmin && isAgent)
			return Role.AGENT;
		else
			return Role.INDETERMINATE;
	}  
	
	@Override
	public String toString() {
		// The separate branch prints "null" for a missing agent section instead of calling
		// toString on it.
		if (agents == null ) {
			return "GGroupNumber [ id:" + id + " name:" + name + " admin:" + isAdmin  + " agent:" + isAgent + " open:" + isOpen + " loggedIn:" + loggedIn + " number: " + number + " numberOfLoggedInAgents:" + nAgentsLoggedIn + " numberOfLoggedOutAgents: " + nAgentsLoggedOut + " loginAllowed: " + isLoginAllowed + " agents: " + null + "]";
		}
		else {
			return "GGroupNumber [ id:" + id + " name:" + name + " admin:" + isAdmin + " agent:" + isAgent  + " open:" + isOpen + " loggedIn:" + loggedIn + " number: " + number + " numberOfLoggedInAgents:" + nAgentsLoggedIn + " numberOfLoggedOutAgents: " + nAgentsLoggedOut + " loginAllowed: " + isLoginAllowed + " agents: " + agents.toString() + "]";
		}
	}

}
