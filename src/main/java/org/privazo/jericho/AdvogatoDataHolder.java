package org.privazo.jericho;

/**
 * Holds the data of an Advogato session for AdvogatoGUI; its menu actions don't use any yet.
 */
public class AdvogatoDataHolder {
}
