package com.lanvebex.imagemanager;

import com.lanvebex.basicServicesClasses.ContextHelper;
import com.lanvebex.basicServicesClasses.GenericServiceConstants;
import com.lanvebex.basicServicesClasses.MQLServices;
import com.lanvebex.basicServicesClasses.PropertiesServices;
import com.matrixone.apps.common.CommonImageConverterRemoteExec;
import com.matrixone.apps.common.util.ImageManagerUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.Image;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.fcs.mcs.FileURL;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.AttributeList;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectProxy;
import matrix.db.Context;
import matrix.db.FileList;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

public class ImageManager {

	private static final int BUFFER_SIZE = 8192;

	/**
	 * Checks if the current context user has access (access flag 1) to the given object.
	 * 
	 * @param context     The context object
	 * @param strObjectId The ID of the object to check access on
	 * @return True if the user has the access
	 * @throws MatrixException if operation fails
	 */
	public static Boolean hasAccessRight(Context context, String strObjectId) throws MatrixException {
		BusinessObject object = new BusinessObject(strObjectId);
		return object.checkAccess(context, (short) 1);
	}

	/**
	 * Checks if the current context user has access (access flag 1) to the given object.
	 * 
	 * @param context The context object
	 * @param object  Business object
	 * @return True if the user has the access
	 * @throws MatrixException if operation fails
	 */
	private static Boolean hasAccessRight(Context context, BusinessObject object)
			throws MatrixException {
		return object.checkAccess(context, (short) 1);
	}

	/**
	 * Opens a connection to the url of an external image, without following redirects. A host on this
	 * server or on an internal network is refused, unless the setting
	 * emxComponents.ImageManager.TrustedImageHosts names it.
	 * 
	 * @param context the ENOVIA context
	 * @param url     the url of the image
	 * @return the connection
	 * @throws Exception if the host is refused or cannot be found
	 */
	public static HttpURLConnection openExternalConnection(Context context, URL url) throws Exception {
		String trustedHosts = EnoviaResourceBundle.getProperty(context, "emxComponents.ImageManager.TrustedImageHosts");
		if (trustedHosts == null || !Arrays.asList(trustedHosts.toLowerCase().split(",")).contains(url.getHost().toLowerCase())) {
			for (InetAddress address : InetAddress.getAllByName(url.getHost())) {
				if (address.isLoopbackAddress() || address.isAnyLocalAddress() || address.isLinkLocalAddress()
						|| address.isSiteLocalAddress())
					throw new IOException(PropertiesServices.getSettingProperty(context, "enoAttributesResources",
							"imgManager.error.uploadImage"));
			}
		}
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setInstanceFollowRedirects(false);
		return connection;
	}

	/**
	 * Downloads an image from an external url and uploads it for a connected object.
	 * 
	 * @param context        the ENOVIA context
	 * @param strObjectId    the object Id
	 * @param mcsUrl         the MCS url
	 * @param urlImageToSave the url of the image that will be uploaded to ENOVIA
	 * @param filename       file name of the image
	 * @param fileContent    content type of the image
	 * @return List of uploaded images
	 * @throws Exception
	 */
	public static ArrayList<Map<String, Object>> uploadImageFromUrl(Context context, String strObjectId, String mcsUrl,
			String urlImageToSave, String filename, String fileContent) throws Exception {

		List fileItemsList = new ArrayList<FileItem>();
		String[] infoForHistory = { urlImageToSave, filename, fileContent };
		String tempPath = "";
		try {

			// Get MatrixHome location
			String strMatrixHome = System.getenv("MATRIXHOME");
			if (null != strMatrixHome) {
				File fMatrixHome = new File(strMatrixHome);
				if (null != fMatrixHome) {
					String strMxHome = fMatrixHome.getPath();
					if (context == null || !context.isInitialized()) {
						throw new IOException(PropertiesServices.getSettingProperty(context,
								"enoAttributesResources", "imgManager.error.uploadImage"));
					}
					String strWorkspaceDir = context.getWorkspacePath();
					if (!strMxHome.isEmpty() && !strWorkspaceDir.isEmpty()) {
						if (!strWorkspaceDir.startsWith("/")) {
							strWorkspaceDir = strMxHome + File.separator + strWorkspaceDir;
						}
						File fResourcePathDir = new File(strWorkspaceDir, UUID.randomUUID().toString());
						if (!fResourcePathDir.mkdir()) {
							throw new IOException(PropertiesServices.getSettingProperty(context,
									"enoAttributesResources", "imgManager.error.uploadImage"));
						} else {
							tempPath = fResourcePathDir.getPath();
						}
					} else {
						String strOS = System.getProperty("os.name");
						String strTempPath = strOS.contains("Windows") ? "c:\\temp\\" : "/tmp/";
						File fResourcePathDir = new File(strTempPath, UUID.randomUUID().toString());
						if (!fResourcePathDir.mkdir()) {
							throw new IOException(PropertiesServices.getSettingProperty(context,
									"enoAttributesResources", "imgManager.error.uploadImage"));
						} else {
							tempPath = fResourcePathDir.getPath();
						}
					}
				}
			} else {
				String strOS = System.getProperty("os.name");
				String strTempPath = strOS.contains("Windows") ? "c:\\temp\\" : "/tmp/";
				File fResourcePathDir = new File(strTempPath, UUID.randomUUID().toString());
				if (!fResourcePathDir.mkdir()) {
					throw new IOException(PropertiesServices.getSettingProperty(context,
							"enoAttributesResources", "imgManager.error.uploadImage"));
				} else {
					tempPath = fResourcePathDir.getPath();
				}
			}
			if(filename.contains("/")){
		        filename = filename.substring(filename.lastIndexOf("/") + 1);
		    }
		    if(filename.contains("\\")){
		        filename = filename.substring(filename.lastIndexOf("\\") + 1);
		    }
			filename = lowerCaseExtension(filename);
			URL url = new URL(urlImageToSave);
			HttpURLConnection httpConn = openExternalConnection(context, url);
			int responseCode = httpConn.getResponseCode();

			// Always check HTTP response code first
			if (responseCode == HttpURLConnection.HTTP_OK) {
				String filePath = tempPath + File.separator + filename;

				// opens an output stream to save into file
				try (InputStream inputStream = httpConn.getInputStream();
						FileOutputStream outputStream = new FileOutputStream(filePath)) {
					int bytesRead = -1;
					byte[] buffer = new byte[BUFFER_SIZE];
					while ((bytesRead = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, bytesRead);
					}
				}
				Files.probeContentType(new File(tempPath + File.separator + filename).toPath());
				FileItemFactory factory = new DiskFileItemFactory();
				fileItemsList.add(factory.createItem("image", fileContent, false, filename));
			} else {
				throw new Exception(PropertiesServices.getSettingProperty(context, "enoAttributesResources", "imgManager.error.wrongExternalUrl") + responseCode);
			}
			httpConn.disconnect();

		} catch (IOException ioExp) {
			throw new IOException(PropertiesServices.getSettingProperty(context, "enoAttributesResources", "imgManager.error.uploadImage"));
		}
		return uploadImage(context, strObjectId, fileItemsList, mcsUrl, true, tempPath, infoForHistory);
	}

	private static String getFileExtension(String str) {
		if (str.lastIndexOf(".") != -1 && str.lastIndexOf(".") != 0) {
			return str.substring(str.lastIndexOf(".") + 1);
		} else {
			return "";
		}
	}

	private static String lowerCaseExtension(String str) {
		String extension = getFileExtension(str);
		return str.replaceFirst(Pattern.quote("." + extension) + "$",
				Matcher.quoteReplacement("." + extension.toLowerCase()));
	}

	private static String getExtensionWithDot(String path) {
		Pattern p = Pattern.compile("\\.[a-zA-Z]*$");
		Matcher m = p.matcher(path);
		m.find();

		return m.group(0);
	}

	/**
	 * Upload and image or update an image for an connected object.
	 * 
	 * @param context       the ENOVIA context
	 * @param strObjectId   the object Id
	 * @param fileItemsList list with the file to be uploaded
	 * @param mcsUrl        the MCS url
	 * @return List of uploaded images
	 * @throws Exception
	 */
	public static ArrayList<Map<String, Object>> uploadImage(Context context, String strObjectId, List<?> fileItemsList,
			String mcsUrl, Boolean flagSavedImage, String tempPath, String[] infoForHistory)
			throws Exception {

		ArrayList<Map<String, Object>> result = new ArrayList<>();
		try {
			DomainObject imageHolder = null;
			DomainObject connectedObject = new DomainObject(strObjectId);
			// Verify if user have access on object
			if (!hasAccessRight(context, connectedObject))
				throw new Exception("Access denied");
			String imageId = connectedObject
					.getInfo(context, "to[" + PropertyUtil.getSchemaProperty(context, "relationship_ImageHolder") + "].from.id");
			Iterator fileItemsIterator = fileItemsList.iterator();

			ContextUtil.startTransaction(context, true);

			while (fileItemsIterator.hasNext()) {
				// Create a temporary directory if none is given
				
				if (tempPath == null) {
					String strMatrixHome = System.getenv("MATRIXHOME");
					if (null != strMatrixHome) {
						File fMatrixHome = new File(strMatrixHome);
						if (null != fMatrixHome) {
							String strMxHome = fMatrixHome.getPath();
							if (context == null || !context.isInitialized()) {
								throw new IOException(PropertiesServices.getSettingProperty(context,
										"enoAttributesResources", "imgManager.error.uploadImage"));
							}
							String strWorkspaceDir = context.getWorkspacePath();
							if (!strMxHome.isEmpty() && !strWorkspaceDir.isEmpty()) {
								if (!strWorkspaceDir.startsWith("/")) {
									strWorkspaceDir = strMxHome + File.separator + strWorkspaceDir;
								}
								File fResourcePathDir = new File(strWorkspaceDir, UUID.randomUUID().toString());
								if (!fResourcePathDir.mkdir()) {
									throw new IOException(PropertiesServices.getSettingProperty(context,
											"enoAttributesResources", "imgManager.error.uploadImage"));
								} else {
									tempPath = fResourcePathDir.getPath();
								}
							} else {
								String strOS = System.getProperty("os.name");
								String strTempPath = strOS.contains("Windows") ? "c:\\temp\\" : "/tmp/";
								File fResourcePathDir = new File(strTempPath, UUID.randomUUID().toString());
								if (!fResourcePathDir.mkdir()) {
									throw new IOException(PropertiesServices.getSettingProperty(context,
											"enoAttributesResources", "imgManager.error.uploadImage"));
								} else {
									tempPath = fResourcePathDir.getPath();
								}
							}
						}
					} else {
						String strOS = System.getProperty("os.name");
						String strTempPath = strOS.contains("Windows") ? "c:\\temp\\" : "/tmp/";
						File fResourcePathDir = new File(strTempPath, UUID.randomUUID().toString());
						if (!fResourcePathDir.mkdir()) {
							throw new IOException(PropertiesServices.getSettingProperty(context,
									"enoAttributesResources", "imgManager.error.uploadImage"));
						} else {
							tempPath = fResourcePathDir.getPath();
						}
					}
				}
				FileItem fileItem = (FileItem) fileItemsIterator.next();
				String itemName = lowerCaseExtension(fileItem.getName());
				if(!flagSavedImage) {
					if(itemName.contains("/")){
						itemName = itemName.substring(itemName.lastIndexOf("/") + 1);
				    }
				    if(itemName.contains("\\")){
				    	itemName = itemName.substring(itemName.lastIndexOf("\\") + 1);
				    }
				}
				File file = new File(tempPath + File.separator + itemName);
				if (!flagSavedImage)
					fileItem.write(file);
				String strTypeImageHolder = PropertyUtil.getSchemaProperty(context, "type_ImageHolder");
				String strRelImageHolder = PropertyUtil.getSchemaProperty(context, "relationship_ImageHolder");
				String strPrimaryImageAttr = PropertyUtil.getSchemaProperty(context, "attribute_PrimaryImage");
				if (imageId == null) {
					// Create Main Object
					imageHolder = DomainObject.newInstance(context, strTypeImageHolder);
					imageHolder.createAndConnect(context, strTypeImageHolder, strRelImageHolder, connectedObject, false);
					imageHolder.setAttributeValue(context, strPrimaryImageAttr, itemName);
					imageId = imageHolder.getInfo(context, "id");
				} else {
					imageHolder = new DomainObject(imageId);
				}
				imageHolder.checkinFile(context, true, true, "", "generic", itemName,
						tempPath);
				String newPlatformUrl = MqlUtil.mqlCommand(context, "get env global $1", new String[] { "MCSURL" });
				List objectsList = new ArrayList<Map<String, String>>();
				Hashtable objectHashTable = new Hashtable();
				objectHashTable.put("Oid", imageId);
				objectHashTable.put("File", itemName);
				objectHashTable.put("Format", "generic");
				objectsList.add(objectHashTable);
				if (!ContextHelper.isODTContext() || "errorODT".equals(mcsUrl))
					new CommonImageConverterRemoteExec().convertImageAndCheckinSameObject(context, newPlatformUrl, objectsList,
							null, getExtensionWithDot(itemName));
				else
					imageHolder.checkinFile(context, true, true, "", "mxThumbnail Image", itemName,
						tempPath);
				file.delete();
				new File(tempPath).delete();

				tempPath = null;
				Map mapUrl = new HashMap<>();
				mapUrl.put("generic", getImageUrl(imageId, "generic", itemName, context, mcsUrl));
				if (!ContextHelper.isODTContext() || "errorODT".equals(mcsUrl)) {
					mapUrl.put("medium", getImageUrl(imageId, "mxMedium Image", itemName, context, mcsUrl));
					mapUrl.put("large", getImageUrl(imageId, "mxLarge Image", itemName, context, mcsUrl));
				}
				if (!flagSavedImage)
					mapUrl.put("size", fileItem.getSize());
				mapUrl.put("name", itemName);
				result.add(mapUrl);
			}
			if (infoForHistory != null) {
				String info = "Using " + infoForHistory[0] + " with Name " + infoForHistory[1] + " and Type "
						+ infoForHistory[2];
				MqlUtil.mqlCommand(context, "mod bus $1 add history $2 Comment $3", new String[] { strObjectId, "uploadByUrl", info });
			}
			ContextUtil.commitTransaction(context);
			if (imageHolder != null) {
				String primaryImage = imageHolder.getInfo(context, "attribute[" + PropertyUtil.getSchemaProperty(context, "attribute_PrimaryImage") + "]");
				if (primaryImage != null && !primaryImage.isEmpty()) {
					result.forEach((obj) -> {
						if (primaryImage.equalsIgnoreCase((String) obj.get("name"))) {
							obj.put("isPrimaryImage", true);
						}
					});
				}
			}

		} catch (IOException ioExp) {
			throw new IOException(PropertiesServices.getSettingProperty(context, "enoAttributesResources", "imgManager.error.uploadImage"));
		} finally {
			if (ContextUtil.isTransactionActive(context))
				ContextUtil.abortTransaction(context);
		}
		return result;
	}

	/**
	 * Upload and image or update an image for an connected object.
	 * 
	 * @param context       the ENOVIA context
	 * @param strObjectId   the object Id
	 * @param fileItemsList list with the file to be uploaded
	 * @param mcsUrl        the MCS url
	 * @return List of uploaded images
	 * @throws Exception
	 */
	public static ArrayList<Map<String, Object>> uploadImage(Context context, String strObjectId, List<?> fileItemsList,
			String mcsUrl, Boolean flagSavedImage) throws Exception {
		return uploadImage(context, strObjectId, fileItemsList, mcsUrl, flagSavedImage, null, null);

	}

	/**
	 * Gets the URL of the image.
	 * 
	 * @param busId    the ID of the image holder object
	 * @param type     the format of getting image. Available formats: mxSmall
	 *                 Image, mxMedium Image, mxLarge Image, mxThumbnail Image
	 * @param filename name of the file
	 * @param context  the ENOVIA context
	 * @param mcsUrl   the MCS url
	 * @return MCS url of the image
	 * @throws Exception
	 */
	public static String getImageUrl(String busId, String type, String filename, Context context, String mcsUrl)
			throws Exception {
		ArrayList<BusinessObjectProxy> files = new ArrayList<BusinessObjectProxy>();
		files.add(new BusinessObjectProxy(busId, type, filename, false, false));
		String url[] = FileURL.getFileURLs(context, mcsUrl, files);
		return url[0];
	}

	private static String getValueFromMap(Map<String, StringList> data, String key) {
		StringList sl = data.get(key);
		return (sl != null && sl.size() > 0) ? sl.get(0) : null;
	}

	/**
	 * Gets the URLs of the images.
	 * 
	 * @param context   the ENOVIA context
	 * @param strObjId  the internal ID of object connected to the image
	 * @param strFormat the format of getting image. Available formats: mxSmall
	 *                  Image, mxMedium Image, mxLarge Image, mxThumbnail Image
	 * @param mcsUrl    the MCS url
	 * @return list of image data with the MCS urls of the images
	 * @throws Exception
	 */
	public static ArrayList<Map<String, Object>> getImagesUrl(Context context, String strObjId, String strFormat,
			String mcsUrl) throws Exception {
		Collection<String> colObjectIds = new ArrayList<String>();
		ArrayList<Map<String, Object>> output = new ArrayList();
		colObjectIds.add(strObjId);
		String strPrimaryImageAttr = PropertyUtil.getSchemaProperty(context, "attribute_PrimaryImage");
		List<String> slObjSelects = new ArrayList<String>();
		slObjSelects.add("to[Image Holder].from.id");
		String strRelFormatSelect = "to[Image Holder].from.format[" + strFormat + "].file";
		String strObjectSelectable = strRelFormatSelect + ".modified.generic";
		String strObjectSelectableLocalFile = strRelFormatSelect + ".name";
		slObjSelects.add(strObjectSelectable);
		slObjSelects.add(strObjectSelectableLocalFile);
		slObjSelects.add("to[Image Holder].from.attribute[" + strPrimaryImageAttr + "]");
		Map<String, Map<String, StringList>> objectDataMap = MQLServices
				.getMultipleObjectSelect2(context, colObjectIds, slObjSelects, GenericServiceConstants.MetaType.bus);
		Map<String, StringList> objectData = objectDataMap.get(strObjId);
		String imageId = getValueFromMap(objectData, "to[Image Holder].from.id");
		if (imageId != null) {
			StringList slLocalFile = objectData.get(strObjectSelectableLocalFile);
			if (slLocalFile.size() > 0) {
				StringList slModifieds = objectData.get(strObjectSelectable);
				String primaryImageName = getValueFromMap(objectData,
						"to[Image Holder].from.attribute[" + strPrimaryImageAttr + "]");
				for (int i = 0; i < slLocalFile.size(); i++) {
					String filename = slLocalFile.get(i);
					ArrayList<BusinessObjectProxy> files = new ArrayList<BusinessObjectProxy>();
					Boolean isPrimaryImage = filename.equalsIgnoreCase(primaryImageName);
					if (!ContextHelper.isODTContext() || "errorODT".equals(mcsUrl)) {
						BusinessObjectProxy boSmallImage = new BusinessObjectProxy(imageId, "mxSmall Image", filename,
								false, false);
						BusinessObjectProxy boMediumImage = new BusinessObjectProxy(imageId, "mxMedium Image", filename,
								false, false);
						BusinessObjectProxy boLargeImage = new BusinessObjectProxy(imageId, "mxLarge Image", filename,
								false, false);
						files.add(boSmallImage);
						files.add(boMediumImage);
						files.add(boLargeImage);
					}
					BusinessObjectProxy boGeneric = new BusinessObjectProxy(imageId, "generic", filename, false, false);
					files.add(boGeneric);
					boGeneric.open(context);
					HashMap<String, Object> images = new HashMap();
					if (!ContextHelper.isODTContext() || "errorODT".equals(mcsUrl)) {
						images.put("large", FileURL.getFileURLs(context, mcsUrl, files)[2]);
						images.put("medium", FileURL.getFileURLs(context, mcsUrl, files)[1]);
					}
					images.put("generic", FileURL.getFileURLs(context, mcsUrl, files)[files.size() - 1]);
					images.put("isPrimaryImage", isPrimaryImage);
					images.put("size", boGeneric.getFileSize());
					images.put("modifiedAt", slModifieds.get(i));
					images.put("name", filename);
					output.add(images);

					if (isPrimaryImage && output.get(0) != images) {
						Map<String, Object> tempImage = output.get(0);
						output.set(output.indexOf(images), tempImage);
						output.set(0, images);
					}
				}
			}
		}

		return output;
	}

	/**
	 * Set/Update primary image of given connected object.
	 * 
	 * @param context   the ENOVIA context
	 * @param strObjId  the object Id to which primary image belongs to
	 * @param filename  name of the file to be set as primary
	 * @return the name of the primary image file
	 * @throws Exception
	 */
	public static String setAsPrimaryImage(Context context, String strObjId, String filename) throws Exception {
		String primaryImageAttr = PropertyUtil.getSchemaProperty(context, "attribute_PrimaryImage");
		List<String> slObjSelects = new ArrayList<String>();
		Collection<String> colObjectIds = new ArrayList<String>();
		colObjectIds.add(strObjId);
		String strImageIdSelect = "to[Image Holder].from.physicalid";
		slObjSelects.add(strImageIdSelect);
		Map<String, Map<String, StringList>> objectDataMap = MQLServices
				.getMultipleObjectSelect2(context, colObjectIds, slObjSelects, GenericServiceConstants.MetaType.bus);
		Map<String, StringList> objectData = objectDataMap.get(strObjId);
		String physicalId = getValueFromMap(objectData, strImageIdSelect);
		BusinessObject connectedImage = new BusinessObject(physicalId);
		// Verify if user have access on imageHolder
		if (!hasAccessRight(context, connectedImage))
			throw new Exception("Access denied");
		FileList files = connectedImage.getFiles(context);
		boolean isFileExist = false;

		Iterator<matrix.db.File> filesIterator = files.iterator();
		while (filesIterator.hasNext()) {
			matrix.db.File file = filesIterator.next();
			if (file.getName().equals(filename)) {
				isFileExist = true;
			}
		}
		if (!isFileExist) {
			throw new Exception("File does not exist");
		} else {
			connectedImage.setAttributeValue(context, primaryImageAttr, filename);
		}
		return filename;

	}

	/**
	 * Deletes images from the image holder of the given object. If the image
	 * holder no longer exists afterwards, a new one is created with the previous
	 * attributes.
	 * 
	 * @param strObjectId    the object Id
	 * @param arrFileNames   fileNames to be deleted
	 * @param context        the ENOVIA context
	 * @param mcsUrl         the MCS url
	 * @return JsonObject with deleted images
	 * @throws Exception
	 */
	public static JsonObject deleteImage(String strObjectId, Collection<String> arrFileNames,
			Context context, String mcsUrl) throws Exception {

		JsonObjectBuilder output = Json.createObjectBuilder();
		String traverseAltPath = PropertyUtil.getSchemaProperty(context, "attribute_TraverseAltPath");
		String primaryImageFromAltPath = PropertyUtil.getSchemaProperty(context, "attribute_PrimaryImageFromAltPath");
		String primaryImageAttr = PropertyUtil.getSchemaProperty(context, "attribute_PrimaryImage");

		DomainObject connectedObject = DomainObject.newInstance(context, strObjectId);
		// Verify if user have access on object
		if (!hasAccessRight(context, connectedObject))
			throw new Exception("Access denied");
		Image imageHolder = connectedObject.getImageObject(context);

		String[] arrStrFileNames = arrFileNames.toArray(new String[arrFileNames.size()]);

		StringList slAttributes = new StringList();
		slAttributes.add(traverseAltPath);
		slAttributes.add(primaryImageFromAltPath);
		slAttributes.add(primaryImageAttr);
		AttributeList attrList = imageHolder.getAttributeValues(context, slAttributes);

		// traverse to alternates paths
		String traverseAltPathValue = attrList.get(0).getValue();
		// Add primary image from alternate path
		String primaryImageFromAltPathValue = attrList.get(1).getValue();

		String primaryImage = attrList.get(2).getValue();
		Boolean isPrimaryDeleted = primaryImage == null || primaryImage.isEmpty();

		if (!isPrimaryDeleted) {

			String fileBaseName = ImageManagerUtil.getFileBaseName(primaryImage);

			for (String fileToDelete : arrStrFileNames) {
				if (fileBaseName.equals(ImageManagerUtil.getFileBaseName(fileToDelete))) {
					isPrimaryDeleted = true;
					break;
				}
			}
		}
		imageHolder.deleteImages(context, arrStrFileNames);
		String imageId = connectedObject.getInfo(context, DomainObject.SELECT_IMAGE_HOLDER_ID);
		if ((imageId == null || "null".equals(imageId) || "".equals(imageId)) && (traverseAltPathValue.equalsIgnoreCase("No") || (traverseAltPathValue.equalsIgnoreCase("Yes") && primaryImageFromAltPathValue.equalsIgnoreCase("Yes")))) {

			DomainObject MainObj = DomainObject.newInstance(context, DomainObject.TYPE_IMAGE_HOLDER);
			ContextUtil.pushContext(context);
			MainObj.createAndConnect(context, DomainObject.TYPE_IMAGE_HOLDER,
					DomainObject.RELATIONSHIP_IMAGE_HOLDER, connectedObject, false);
			ContextUtil.popContext(context);
			StringList slSelects = new StringList(2);
			slSelects.add(DomainObject.SELECT_ID);
			Map map = MainObj.getInfo(context, slSelects);
			imageId = (String) map.get(DomainObject.SELECT_ID);

			// add back attributes
			Map param = new Hashtable();
			param.put(traverseAltPath, traverseAltPathValue);
			param.put(primaryImageFromAltPath, primaryImageFromAltPathValue);
			if (primaryImageFromAltPathValue.equalsIgnoreCase("Yes"))
				param.put(primaryImageAttr, primaryImage);
			MainObj.setAttributeValues(context, param);
		}

		primaryImage = null;

		if (imageHolder.exists(context)) {
			if (imageHolder.getFiles(context).size() > 0) {
				primaryImage = imageHolder
						.getInfo(context, "attribute[" + primaryImageAttr + "]");
			} else {
				primaryImage = "";
			}
		}

		JsonArrayBuilder deleteImagesArrayObj = Json.createArrayBuilder();
		arrFileNames.forEach((file) -> {
			deleteImagesArrayObj.add(file);
		});

		output.add("deletedImages", deleteImagesArrayObj);
		if (primaryImage != null) {
			output.add("primaryImage", primaryImage);
		}

		return output.build();

	}

}
