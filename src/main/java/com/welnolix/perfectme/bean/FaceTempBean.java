package com.welnolix.perfectme.bean;

/**
 * Kept per face by the face screens; nothing is stored in it yet.
 */
public class FaceTempBean {
}
