package com.lanvebex.basicServicesClasses;

public class GenericServiceConstants {
  public enum MetaType {
    bus
  }
}
