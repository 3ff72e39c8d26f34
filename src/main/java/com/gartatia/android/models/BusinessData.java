package com.gartatia.android.models;

/**
 * Modèle de réponses lié aux données métiers.
 */
public class BusinessData {

}
