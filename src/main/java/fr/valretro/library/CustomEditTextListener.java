/*
 * Callback interface that receives a CustomEditText view and a text string.
 */
package fr.valretro.library;

public interface CustomEditTextListener {
	public void onImeBack(CustomEditText view, String text);
}
