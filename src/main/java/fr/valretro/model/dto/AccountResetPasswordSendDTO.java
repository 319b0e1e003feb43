/*
 * Mutable holder carrying only an agent name, set by the constructor and replaceable through its
 * setter.
 */
package fr.valretro.model.dto;

public class AccountResetPasswordSendDTO {
	
	private String AgentName;
	
	public AccountResetPasswordSendDTO(String agentName)
	{
		AgentName = agentName;
	}

	public String getAgentName() {
		return AgentName;
	}

	public void setAgentName(String agentName) {
		AgentName = agentName;
	}
	
	
}
