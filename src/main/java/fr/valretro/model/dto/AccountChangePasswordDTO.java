/*
 * Mutable holder pairing an agent name with its old and new password. The constructor sets all
 * three fields, and the getters and setters read or replace each one without checks, so any of
 * them may be null.
 */
package fr.valretro.model.dto;

public class AccountChangePasswordDTO {

	private String AgentName;
	private String AgentNewPassword;
	private String AgentOldPassword;
	
	public AccountChangePasswordDTO(String agentName, String agentNewPassword,
			String agentOldPassword)
	{
		AgentName = agentName;
		AgentNewPassword = agentNewPassword;
		AgentOldPassword = agentOldPassword;
	}

	public String getAgentName() {
		return AgentName;
	}

	public void setAgentName(String agentName) {
		AgentName = agentName;
	}

	public String getAgentNewPassword() {
		return AgentNewPassword;
	}

	public void setAgentNewPassword(String agentNewPassword) {
		AgentNewPassword = agentNewPassword;
	}

	public String getAgentOldPassword() {
		return AgentOldPassword;
	}

	public void setAgentOldPassword(String agentOldPassword) {
		AgentOldPassword = agentOldPassword;
	}
}
