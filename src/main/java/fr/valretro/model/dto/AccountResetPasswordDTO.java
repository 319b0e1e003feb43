/*
 * Mutable holder of an agent name and a new password, with no old password. The constructor and
 * setters store values as given, with no validation or null checks.
 */
package fr.valretro.model.dto;

public class AccountResetPasswordDTO {

	private String AgentName;
	
	private String AgentNewPassword;
	
	public AccountResetPasswordDTO(String agentName, String agentNewPassword)
	{
		AgentName = agentName;
		AgentNewPassword = agentNewPassword;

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
}
