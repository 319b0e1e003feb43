package fr.valretro.model.dto;

/**
 * Animation on board a train. No field is read by the app.
 */
public class AnimationDTO {

}
