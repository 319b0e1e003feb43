/*
 * Groups SSRActifDTO entries with a category's image URL, display colour and label, all as public
 * fields.
 */
package fr.valretro.model.dto;

import java.util.List;

public class SsrsByCategoryDTO {
	public String ImageURL;
	public String ColorDisplay;
	public String Libelle;
	public List<SSRActifDTO> SSRActifs;
}
