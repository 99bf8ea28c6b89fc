// Stand-in for the PLM platform's REST base classes and its sign-in: HTTP Basic credentials
// are checked against the persons of the stand-in's data file.
package com.lanvebex.platform.restServices;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import matrix.db.Context;

import standin.StandInData;

public class RestService {
  protected Context getAuthenticatedContext(HttpServletRequest request, boolean checkSession) {
    String authorization = request.getHeader("Authorization");
    if (authorization != null && authorization.startsWith("Basic ")) {
      String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8)
              .split(":", 2);
      if (credentials.length == 2 && credentials[1].equals(StandInData.get().getProperty("person." + credentials[0]))) {
        return new Context(credentials[0]);
      }
    }
    throw new WebApplicationException(Response.Status.UNAUTHORIZED);
  }
}
