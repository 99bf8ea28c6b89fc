/*
 * Registers the single image-manager service class with the platform by returning it from
 * getServices under the /resources/v1/collabServices/images path.
 */
package com.lanvebex.imagemanager.rest.v1;

import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

@ApplicationPath("/resources/v1/collabServices/images")
public class ENOimagemanager extends ModelerBase {
  @Override
  public Class<?>[] getServices() {
    Class<?>[] services = {
            ENOimagemanagerservices.class,
    };
    return services;
  }
}
