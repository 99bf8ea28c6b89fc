/*
 * Exposes REST endpoints for a product's images: access check, allowed formats, upload from a URL
 * or a multipart form, listing image URLs, choosing the primary image and deletion. Every endpoint
 * first builds an authenticated database context through authenticateRequest and shuts it down in
 * a finally block. Most of the work is handed to ImageManager. Uploads are validated before
 * ImageManager is reached: the image must decode, must not have both sides zero, and its type must
 * appear in the configured 2D format list. Failures are logged and returned as a JSON body with a
 * message and success false.
 */
package com.lanvebex.imagemanager.rest.v1;

import com.lanvebex.basicServicesClasses.ContextHelper;
import com.lanvebex.basicServicesClasses.JsonServices;
import com.lanvebex.basicServicesClasses.PropertiesServices;
import com.lanvebex.imagemanager.ImageManager;
import com.lanvebex.platform.restServices.RestService;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.servlet.Framework;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.Encoded;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

@Encoded
@Path("op")
public class ENOimagemanagerservices extends RestService {
  /**
   * Shared by both error helpers, which log each handled failure at SEVERE with its stack trace.
   */
  private static Logger logger = Logger.getLogger(ENOimagemanagerservices.class.getName());

  /**
   * Thrown for a type or extension missing from the configured format list, so the upload
   * endpoints can answer with status 206 instead of the generic error.
   */
  private static class InvalidTypeException extends Exception {
    InvalidTypeException(String message) {
      super(message);
    }
  }

  /**
   * Returns status 200 even on failure, so clients must read the success field of {message,
   * success:false}. The message is the caller's localized text, not the exception's.
   */
  private Response manageException(Exception e, String message) {
    logger.log(Level.SEVERE, message, e);

    JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
    jsonObjectBuilder.add("message", message);
    jsonObjectBuilder.add("success", false);

    return Response.status(200).entity(jsonObjectBuilder.build()).build();
  }

  /**
   * Same JSON shape as manageException but with status 206 and the exception's own message, which
   * from checkImages already names the rejected file and the allowed formats.
   */
  private Response manageInvalidTypeException(Exception e) {
    logger.log(Level.SEVERE, e.getMessage(), e);

    JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
    jsonObjectBuilder.add("message", e.getMessage());
    jsonObjectBuilder.add("success", false);

    return Response.status(206).entity(jsonObjectBuilder.build()).build();
  }

  private String parseFilename(String filename) throws UnsupportedEncodingException {
    return URLDecoder.decode(filename, "UTF-8");
  }

  @GET
  @Path("{productId}/accessRight")
  @Produces({MediaType.APPLICATION_JSON})
  public Response getAccessRight(
          @Context HttpServletRequest request,
          @Context HttpServletResponse response,
          @PathParam("productId") String productId) {
    matrix.db.Context ctx = null;

    try {
      ctx = authenticateRequest(request);
      // The bare Boolean is the entity; any failure, including an expired session, is reported
      // with the getImage error text.
      Boolean hasAccessRight = ImageManager.hasAccessRight(ctx, productId);
      return Response.status(200).entity(hasAccessRight).build();
    } catch (Exception e) {
      return manageException(e, PropertiesServices.getSettingProperty(ctx, "enoAttributesResources", "imgManager.error.getImage"));
    } finally {
      ContextHelper.shutdownContext(ctx);
    }
  }

  /**
   * Expects a JSON body with url, name and type, for example type png. The image is fetched and
   * checked here, and every check throws before ImageManager.uploadImageFromUrl is reached.
   */
  @POST
  @Path("{productId}/images/uploadByUrl")
  @Produces({"application/ds-json", MediaType.APPLICATION_JSON})
  @Consumes({"application/json"})
  public Response uploadImageByUrl(
          @Context HttpServletRequest request,
          @Context HttpServletResponse response,
          @PathParam("productId") String productId) {
    matrix.db.Context ctx = null;
    try {
      ctx = authenticateRequest(request);
      String validTypes = EnoviaResourceBundle.getProperty(ctx, "emxComponents.ImageManager.2DImageFormats");
      JsonReader jsonReader = Json.createReader(request.getInputStream());
      JsonObject jsonObject = jsonReader.readObject();
      String imageUrl = JsonServices.getString(jsonObject, "url");
      String imageName = JsonServices.getString(jsonObject, "name");
      String imageType = JsonServices.getString(jsonObject, "type");
      Image bi = null;
      int height = 0;
      int width = 0;
      URL url = new URL(imageUrl);
      HttpURLConnection con = ImageManager.openExternalConnection(ctx, url);
      // The Content-Type header is read before the body is decoded, and the connection is closed
      // once ImageIO has read the stream.
      String contentType = con.getHeaderField("Content-Type");
      bi = ImageIO.read(con.getInputStream());
      con.disconnect();
      // Rejects when the reported content type matches neither image/<type> nor image/jpg, or when
      // ImageIO.read returned null because no reader could decode the bytes.
      if ((!(contentType.equalsIgnoreCase("image/" + imageType))) && !(contentType.equalsIgnoreCase("image/jpg")) || bi == null) {
        throw new IOException(PropertiesServices.getSettingProperty(ctx, "enoAttributesResources", "imgManager.error.uploadImage"));
      }

      //Check is image is not broken
      height = bi.getHeight(null);
      width = bi.getWidth(null);

      if (height == 0 && width == 0) {
        throw new IOException(PropertiesServices.getSettingProperty(ctx, "enoAttributesResources", "imgManager.error.uploadImage"));
      }

      //check if it's a valid type
      if (!validTypes.contains(imageType.toLowerCase())) {
        throw new InvalidTypeException(PropertiesServices.getSettingProperty(ctx, "enoAttributesResources", "imgManager.error.invalidType"));
      }

      // Client-side base URL of the application derived from this request, passed on to
      // ImageManager.
      String appPath = Framework.getFullClientSideURL(request, response, "");
      ArrayList<Map<String, Object>> results = ImageManager.uploadImageFromUrl(ctx, productId, appPath, imageUrl, imageName, imageType);
      // InvalidTypeException is caught before Exception, so only a disallowed type yields status
      // 206.
      return Response.status(200).entity(results).build();
    } catch (InvalidTypeException e) {
      return manageInvalidTypeException(e);
    } catch (Exception e) {
      return manageException(e, PropertiesServices.getSettingProperty(ctx, "enoAttributesResources", "imgManager.error.uploadImage"));
    } finally {
      ContextHelper.shutdownContext(ctx);
    }
  }

  /**
   * Returns the text after the last dot: photo.JPG gives JPG, archive.tar.gz gives gz. README,
   * .png and photo. all give an empty string.
   */
  private static String getFileExtension(String fileName) {
    if (fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0) return fileName.substring(fileName.lastIndexOf(".") + 1);
    else return "";
  }

  @GET
  @Path("validTypes")
  @Produces({MediaType.APPLICATION_JSON})
  public Response getValidTypes(@Context HttpServletRequest request, @Context HttpServletResponse response) {
    matrix.db.Context ctx = null;
    try {
      ctx = authenticateRequest(request);
      String configuredValidTypes = EnoviaResourceBundle.getProperty(ctx, "emxComponents.ImageManager.2DImageFormats");
      // Splits on commas only, so jpg,png,gif yields three entries and any surrounding spaces stay
      // inside the entries.
      return Response.status(200).entity(configuredValidTypes.split(",")).build();
    } catch (Exception e) {
      return manageException(e, PropertiesServices.getSettingProperty(ctx, "enoAttributesResources", "imgManager.error.cannotFetchTypes"));
    } finally {
      ContextHelper.shutdownContext(ctx);
    }
  }

  /**
   * Validates every uploaded item before anything is stored, and the first failure aborts the
   * whole request. Each item must be non-null, be recognized by an ImageIO reader, and decode to a
   * non-null image whose sides are not both zero. It must also have a file-name extension found in
   * the configured format list.
   */
  public static void checkImages(List<?> images,
                                 matrix.db.Context ctx) throws FrameworkException, InvalidTypeException, IOException {
    // Message key for the outer catch; it becomes unknownImage only when no reader matches, so
    // every other IOException, including stream errors, reports the generic upload error.
    String errorToReturn = "imgManager.error.uploadImage";
    try {
      for (final DiskFileItem fileItem: (List<DiskFileItem>) images) {
        if (fileItem == null) {
          throw new IOException(PropertiesServices.getSettingProperty(ctx, "enoAttributesResources", "imgManager.error.uploadImage"));
        }

        Image bi = null;
        int height = 0;
        int width = 0;


        InputStream inputStream = fileItem.getInputStream();
        boolean supportsMark = inputStream.markSupported();
        //Check is image is not broken

        if (inputStream != null) {
          ImageInputStream imageInputStream = ImageIO.createImageInputStream(inputStream);
          Iterator<ImageReader> readers = ImageIO.getImageReaders(imageInputStream);
          // An empty reader iterator means ImageIO knows no format matching these bytes.
          if (!readers.hasNext()) {
            errorToReturn = "imgManager.error.unknownImage";
            throw new IOException(PropertiesServices.getSettingProperty(ctx, "enoAttributesResources", errorToReturn));
          }
          if (supportsMark) {
            imageInputStream.reset();
          }
          bi = ImageIO.read(imageInputStream);
          if (bi != null) {
            height = bi.getHeight(null);
            width = bi.getWidth(null);

            if (height == 0 && width == 0) {
              throw new IOException(PropertiesServices.getSettingProperty(ctx, "enoAttributesResources", "imgManager.error.uploadImage"));
            }

            // Close failures are swallowed so they cannot turn a valid image into a rejection.
            try {
              if (inputStream != null) {
                inputStream.close();
              }
            } catch (IOException ioe) {
              System.out.println("close exception 1");
            }

            try {
              if (imageInputStream != null) {
                imageInputStream.close();
              }
            } catch (IOException ioe) {
              System.out.println("close exception 2");
            }
          } else {
            throw new IOException(PropertiesServices.getSettingProperty(ctx, "enoAttributesResources", "imgManager.error.uploadImage"));
          }
        } else {
          throw new IOException(PropertiesServices.getSettingProperty(ctx, "enoAttributesResources", "imgManager.error.uploadImage"));
        }

        //check if it's a valid type
        String fileExtension = getFileExtension(fileItem.getName()).toLowerCase();
        String configuredValidTypes = EnoviaResourceBundle.getProperty(ctx, "emxComponents.ImageManager.2DImageFormats");
        // An empty extension is rejected explicitly because every string contains the empty
        // string.
        if (fileExtension.isEmpty() || !configuredValidTypes.contains(fileExtension)) {
          errorToReturn = "imgManager.error.invalidType";
          // Joins the localized text, the file name and the parenthesized list with the platform
          // line separator. Not being an IOException, it passes the catch below unchanged.
          throw new InvalidTypeException(PropertiesServices.getSettingProperty(ctx, "enoAttributesResources", errorToReturn)
            + System.getProperty("line.separator")
            + fileItem.getName()
            + System.getProperty("line.separator")
            + "(" + configuredValidTypes + ")");
        }
      }
    } catch (IOException ioe) {
      // Replaces any IOException's text with the localized message for errorToReturn.
      throw new IOException(PropertiesServices.getSettingProperty(ctx, "enoAttributesResources", errorToReturn));
    }
  }

  /**
   * All multipart parts are parsed, validated together by checkImages, then passed to
   * ImageManager.uploadImage, whose result becomes the entity. Its generic error path keeps the
   * exception's own message when present, so checkImages texts and the session-expired text reach
   * the client.
   */
  @POST
  @Path("{productId}/images/upload")
  @Produces({"application/ds-json", MediaType.APPLICATION_JSON})
  @Consumes({MediaType.MULTIPART_FORM_DATA})
  public Response uploadImage(
          @Context HttpServletRequest request,
          @Context HttpServletResponse response,
          @PathParam("productId") String productId
  ) {
    matrix.db.Context ctx = null;
    try {
      ctx = authenticateRequest(request);
      /**
       *
       *   Verify if the list of files is ok
       *
       */
      DiskFileItemFactory factory = new DiskFileItemFactory();
      ServletFileUpload upload = new ServletFileUpload(factory);

      // The anonymous RequestContext adapts the servlet request for commons-fileupload, forwarding
      // encoding, content type, length and body. The DiskFileItemFactory defaults decide whether
      // each part stays in memory or goes to a temporary file.
      List<?> items = upload.parseRequest(new RequestContext() {
        public String getCharacterEncoding() { return request.getCharacterEncoding(); }
        public String getContentType() { return request.getContentType(); }
        public int getContentLength() { return request.getContentLength(); }
        public InputStream getInputStream() throws IOException { return request.getInputStream(); }
      });

      checkImages(items, ctx);

      String appPath = Framework.getFullClientSideURL(request, response, "");
      return Response.status(200).entity(ImageManager.uploadImage(ctx, productId, items, appPath, false)).build();
    } catch (InvalidTypeException e) {
      return manageInvalidTypeException(e);
    } catch (Exception e) {
      return manageException(e, e.getMessage() != null ? e.getMessage()
        : PropertiesServices.getSettingProperty(ctx, "enoAttributesResources", "imgManager.error.uploadImage"));
    } finally {
      ContextHelper.shutdownContext(ctx);
    }
  }

  @GET
  @Path("{productId}/images/{format}")
  @Produces({MediaType.APPLICATION_JSON})
  @Consumes({MediaType.MULTIPART_FORM_DATA})
  public Response getImages(
          @Context HttpServletRequest request,
          @Context HttpServletResponse response,
          @PathParam("productId") String productId,
          @PathParam("format") String format) {
    matrix.db.Context ctx = null;
    try {
      ctx = authenticateRequest(request);

      // Only the five listed names select a specific format, by appending Image, so mxThumbnail
      // becomes mxThumbnail Image; any other value, including a misspelling, falls back to
      // generic.
      String formatToFind = "generic";
      List<String> formatListe = new ArrayList(Arrays.asList("mxImage", "mxThumbnail", "mxSmall", "mxMedium", "mxLarge"));
      if(formatListe.contains(format)){
        formatToFind = format+" Image";
      }

      String appPath = Framework.getFullClientSideURL(request, response, "");
      return Response.status(200).entity(ImageManager.getImagesUrl(ctx, productId, formatToFind, appPath)).build();
    } catch (Exception e) {
      return manageException(e, PropertiesServices.getSettingProperty(ctx, "enoAttributesResources", "imgManager.error.getImage"));
    } finally {
      ContextHelper.shutdownContext(ctx);
    }
  }

  @PUT
  @Path("image/{productId}/primaryImage/{imageName}")
  @Produces({MediaType.APPLICATION_JSON})
  public Response setPrimaryImage(
          @Context HttpServletRequest request,
          @Context HttpServletResponse response,
          @PathParam("productId") String productId,
          @PathParam("imageName") String imageName) {
    matrix.db.Context ctx = null;

    try {
      ctx = authenticateRequest(request);
      Map<String, String> jsonReturn = new HashMap<>();
      // Only imageName is decoded; productId is passed on as received. The body is a map with the
      // single key new_primary_image.
      jsonReturn.put("new_primary_image", ImageManager.setAsPrimaryImage(ctx, productId, parseFilename(imageName)));
      return Response.status(200).entity(jsonReturn).build();
    } catch (Exception e) {
      return manageException(e, PropertiesServices.getSettingProperty(ctx, "enoAttributesResources", "imgManager.error.setPrimary"));
    } finally {
      ContextHelper.shutdownContext(ctx);
    }
  }

  /**
   * Deletion is a POST whose JSON body holds an images array, such as {images: [a.png, b.png]};
   * ImageManager.deleteImage's JsonObject is returned as is.
   */
  @POST
  @Path("image/{productId}")
  @Produces({MediaType.APPLICATION_JSON})
  @Consumes({MediaType.APPLICATION_JSON})
  public Response deleteImages(
          @Context HttpServletRequest request,
          @Context HttpServletResponse response,
          @PathParam("productId") String productId) {
    matrix.db.Context ctx = null;
    try {
      ctx = authenticateRequest(request);
      JsonReader jsonReader = Json.createReader(request.getInputStream());
      JsonObject jsonObject = jsonReader.readObject();
      String appPath = Framework.getFullClientSideURL(request, response, "");
      JsonObject result = ImageManager.deleteImage(productId, JsonServices.getArrayToList(jsonObject, "images"), ctx, appPath);
      return Response.status(200).entity(result).build();
    } catch (Exception e) {
      return manageException(e, PropertiesServices.getSettingProperty(ctx, "enoAttributesResources", "imgManager.error.deleteImage"));
    } finally {
      ContextHelper.shutdownContext(ctx);
    }
  }

  /**
   * Turns the WebApplicationException from getAuthenticatedContext into a plain Exception with the
   * session-expired text. That text is looked up with a null context because none exists yet, and
   * other exceptions propagate unchanged.
   */
  private matrix.db.Context authenticateRequest(HttpServletRequest request) throws Exception {
    try {
      return super.getAuthenticatedContext(request, true);
    } catch (WebApplicationException e) {
      throw new Exception(PropertiesServices.getSettingProperty(null, "enoAttributesResources", "imgManager.error.sessionExpired"));
    }
  }
}
