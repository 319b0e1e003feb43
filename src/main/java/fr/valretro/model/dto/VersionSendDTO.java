/*
 * Holds one public Version string, given to the constructor.
 */
package fr.valretro.model.dto;

public class VersionSendDTO {

    public String Version;

    public VersionSendDTO(String version) {
        Version = version;
    }
}
