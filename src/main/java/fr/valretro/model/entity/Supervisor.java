/*
 * Wraps a QuickBlox QBUser with chat presence state: avatar bytes and signature, a writing flag, a
 * busy flag with a message, and an optional SupervisorDTO.
 */
package fr.valretro.model.entity;

import com.quickblox.users.model.QBUser;

import fr.valretro.model.dto.SupervisorDTO;

public class Supervisor {

    private byte[] avatar;
	private String avatarSignature;
	private boolean isWriting;

	private QBUser user;
	private SupervisorDTO supervisorDTO;

	private boolean isBusy;
	private String isBusyMessage;

	/**
	 * This constructor leaves supervisorDTO and the busy message null and isBusy false, so
	 * getBusyMessage returns null here but an empty string after the two-argument constructor.
	 */
	public Supervisor(QBUser user) {
		this.user = user;
	}

	public Supervisor(QBUser user, SupervisorDTO supervisorDTO) {
		this.user = user;
		this.supervisorDTO = supervisorDTO;
		this.isBusy = false;
		this.isBusyMessage = "";
	}

	public boolean isWriting() {
		return isWriting;
	}

	public void setIsWriting(boolean writing) {
		isWriting = writing;
	}

	public SupervisorDTO getSupervisorDTO() {
		return supervisorDTO;
	}

	public void setSupervisorDTO(SupervisorDTO supervisorDTO) {
		this.supervisorDTO = supervisorDTO;
	}

	public QBUser getUser() {
		return user;
	}

	public boolean isBusy() {
		return isBusy;
	}

	public void setBusy(boolean busy) {
		isBusy = busy;
	}

	public String getBusyMessage() {
		return isBusyMessage;
	}

	public void setBusyMessage(String busyMessage) {
		isBusyMessage = busyMessage;
	}

    public byte[] getAvatar() {
        return avatar;
    }

    public void setAvatar(byte[] avatar) {
        this.avatar = avatar;
    }

    public String getAvatarSignature() {
        return avatarSignature;
    }

    public void setAvatarSignature(String avatarSignature) {
        this.avatarSignature = avatarSignature;
    }

    /**
     * Identity rests only on the user id, so two instances with the same id are equal whatever
     * their busy, writing or avatar state. user has no setter, so the hash stays stable in sets
     * and maps. user and its id must be non-null.
     */
    @Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Supervisor that = (Supervisor) o;

        return user.getId().equals(that.user.getId());

    }

	@Override
	public int hashCode() {
		return user.getId().hashCode();
	}
}
