/*
 * Sends a filled survey's XML to the server and then uploads the files attached to it, keeping a
 * JSON list of still-pending uploads on the device. uploadSurveyData posts the Base64 XML, and
 * when the server answers RESULT 1 it marks every attachment's primary data as sent and hands the
 * set to processPendingUploads, on the calling thread or on an UploadThread. processPendingUploads
 * sends each file either through the generic upload call with attempt counting, or, for projects
 * whose storage matches the literal it checks, through a chain of token, batch, document, folder
 * and confirm calls that call back into each other on failure codes. savePendingUploads drops
 * finished entries and rewrites or deletes the JSON file after each stage. The static fields
 * syncUpload, nuxeoClient and uploadCount are shared by all these calls, and nuxeoClient is
 * assigned only in uploadSurveyData, so the calls reading it need that to have run.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.fentalix.datadesignstudio.MainActivity;
import com.fentalix.java_beans.UploadMapping;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;

public class FormUploadService {
    /**
     * Endpoint for callSoapService, read once from ServerConfig when the class loads.
     */
    public static final String serviceUrl = ServerConfig.getServiceUrl();
    /**
     * Overwritten by each uploadSurveyData call; true uploads files on the caller's thread and, in
     * the batch-upload branch, goes straight to confirmation.
     */
    public static boolean syncUpload = true;
    /**
     * Preference store holding the bearer token and batch id for the batch-upload chain; assigned
     * only in uploadSurveyData, so it is null before the first call.
     */
    public static AppPreferenceStore nuxeoClient;
    /**
     * Counter shared across calls and threads that supplies the file index passed as idx or
     * fileId; it grows by one per target handled in the batch-upload branch and is not reset here.
     */
    public static int uploadCount = 0;

    /**
     * Returns the parsed server reply map, which stays empty unless the HTTP status is 200; a
     * reply with RESULT 1 also starts the file uploads. The targets set is modified in place,
     * since savePendingUploads removes entries already marked uploaded.
     */
    public static Map<String, Object> uploadSurveyData(String xml, String dataEventId, String uuid, String projectPath, Set<UploadMapping> uploadTargets, boolean onlineSync, String formId, String username, String token, Context context, String roleId) throws Exception {
        nuxeoClient = new AppPreferenceStore(context);
        syncUpload = onlineSync;
        Map<String, Object> buildPrams = new HashMap<>();
        buildPrams.put("EventControlID", dataEventId);
        buildPrams.put("DocVersion", 1);
        // The XML is sent as Base64 of its bytes in the platform default charset; Base64.DEFAULT
        // also wraps the output with line breaks.
        buildPrams.put("xmlString", Base64.encodeToString(xml.getBytes(), Base64.DEFAULT));
        Map xmlResponse = new HashMap<>();
        AppSavyRepository client = new AppSavyRepository(null, formId, username, token, roleId);

        HttpResponse<String> result = client.requestSync("UploadSurveyDataNewA", buildPrams, formId, username, token);

        if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
            String response = result.getBody();
            xmlResponse = new ProjectXmlParser().parseObjectMap(response);
            // Persists the pending list as soon as the survey is accepted, so the attachments are
            // still recorded if the process stops before uploading.
            savePendingUploads(uploadTargets, uuid, projectPath, context);
            if (response != null) {
                Iterator<UploadMapping> iterator = uploadTargets.iterator();
                // Only a RESULT of "1" counts as success; any other value returns the reply
                // without touching the attachments.
                if (xmlResponse.get("RESULT").toString().equalsIgnoreCase("1")) {
                    savePendingUploads(uploadTargets, uuid, projectPath, context);
                    // Setting the primary-data flag is what lets the generic branch of
                    // processPendingUploads attempt each file, since it skips targets without it.
                    while (iterator.hasNext()) {
                        UploadMapping uploadMap = iterator.next();
                        uploadMap.setPrimaryDataUploded(true);
                    }
                    // Saved again after the flags change so the stored JSON records that the
                    // survey part is done.
                    savePendingUploads(uploadTargets, uuid, projectPath, context);
                    if (uploadTargets.size() > 0) {
                        // Synchronous mode returns only after every file has been tried; otherwise
                        // the same set object is handed to a background thread and keeps changing
                        // after this method returns.
                        if (syncUpload) {
                            processPendingUploads(uploadTargets, uuid, projectPath, username, token, context);
                        } else {
                            UploadThread uploadThread = new UploadThread(uploadTargets, uuid, projectPath, username, token, context);
                            uploadThread.start();
                        }
                    }
                }
            }
        }

        return xmlResponse;
    }

    /**
     * Copies in 8 KB chunks until read returns -1, truncating any existing destination; only the
     * output stream is closed here, the source stays open.
     */
    public static void copyStreamToFile(InputStream source, File destination) throws IOException {
        try (FileOutputStream out = new FileOutputStream(destination, false)) {
            byte[] buf = new byte[8192];
            int bytesRead;
            while ((bytesRead = source.read(buf)) != -1) {
                out.write(buf, 0, bytesRead);
            }
        }
    }

    /**
     * Tries each target once and returns the same set after saving it, with uploaded entries
     * removed. userDate only names the JSON file written by savePendingUploads.
     */
    public static Set<UploadMapping> processPendingUploads(final Set<UploadMapping> uploadTargets, String userDate, final String projectPath,
                                                           String username, String token, Context context) throws Exception {
        Iterator<UploadMapping> iterator = uploadTargets.iterator();
        // Makes sure the project's uploads directory exists before any file work.
        PathUtils.prepareDir(projectPath, PathUtils.StorageDir.uploads);
        final String uploadDir = PathUtils.rootPath;
        while (iterator.hasNext()) {
            UploadMapping uploadMap = iterator.next();
            String userId = String.valueOf(uploadMap.getFormId());
            // Projects whose storage matches this literal skip the attempt limits and go through
            // the token, batch and document chain; all other projects use the generic upload call
            // below.
            if (MainActivity.currentProject != null && MainActivity.currentProject.getStorage().equalsIgnoreCase("Nuxeo")) {
                // Sync mode only confirms, which does nothing until createDocumentEntry has stored
                // a uid; async mode authenticates first when the token or the batch id is still
                // empty, and otherwise uploads with the stored values.
                if (syncUpload) {
                    confirmFileUpload(String.valueOf(uploadMap.getFormId()), username, token, uploadMap);
                } else if (nuxeoClient.getJwtToken().equalsIgnoreCase("") || nuxeoClient.getNuxeoBatchId().equalsIgnoreCase("")) {
                    authenticateAndRetry(userId, username, token, uploadMap, projectPath);
                } else {
                    uploadFileToServer(uploadMap, projectPath, username, token, uploadCount);
                }
                // Incremented per target whether or not the upload succeeded, so the next file
                // gets the next index.
                uploadCount++;
            } else {
                if (uploadMap.isFileUploded()) {
                    continue;
                }
                // Attempts 0 through 21 are allowed; a failure at attempt 21 raises the count to
                // 22 and the file is skipped from then on. The values 22 and 32 set below push a
                // target past this limit for good.
                if (uploadMap.isPrimaryDataUploded() && uploadMap.getUploadAttempt() <= 21) {
                    Map<String, Object> params = new HashMap<>();
                    File fileToUpload = null;
                    String fileName;
                    String filePath = null;
                    // The URI's path is used only when the stored path is an empty string; a null
                    // stored path goes to the else branch and leaves filePath null.
                    if (uploadMap.getFilePath() != null && uploadMap.getFilePath().equalsIgnoreCase("")) {
                        filePath = uploadMap.getFileUri().getPath();
                    } else {
                        filePath = uploadMap.getFilePath();
                    }

                    if (filePath != null) {
                        fileToUpload = new File(filePath);
                    }
                    // A directly readable file is sent as it is, with a null FILENAME parameter
                    // and no stored name.
                    if (fileToUpload != null && fileToUpload.canRead()) {
                        System.out.println("File is Readable");
                        fileName = null;
                    } else {
                        // Not readable directly: copy the content URI into a temporary file
                        fileName = uploadMap.getFileName();
                        // createTempFile uses the name as a prefix with a generated middle and a
                        // .tmp suffix, and throws for a name shorter than three characters; that
                        // exception is outside the try below, so it ends the loop and skips the
                        // final save.
                        fileToUpload = File.createTempFile(uploadMap.getFileName(), null);
                        ContentResolver resolver = context.getApplicationContext().getContentResolver();
                        // The URI is opened read-only, and copyStreamToFile does not close the
                        // resulting stream.
                        FileInputStream fis = new FileInputStream(resolver.openFileDescriptor(uploadMap.getFileUri(), "r").getFileDescriptor());
                        System.out.println("File is writable =" + fileToUpload.canWrite());
                        copyStreamToFile(fis, fileToUpload);
                        // Only a fallback, since a successful upload deletes the file right away
                        // further down.
                        fileToUpload.deleteOnExit();
                    }

                    // A missing file gets attempt 22 so the limit check skips it permanently, and
                    // it is logged with its name when one is known.
                    if (!fileToUpload.exists()) {
                        uploadMap.setUploadAttempt(22);
                        String errMsg = "File deleted from device: ";
                        if (fileName != null) {
                            errMsg += fileName;
                        }
                        AppLogger.error(errMsg, new Exception("File deleted from device"));
                        continue;
                    } else if (fileToUpload.length() > 30000000) {
                        uploadMap.setUploadAttempt(32);
                        AppLogger.error("File size more than 30 MB " + fileName, new Exception("Large file size"));
                        continue;
                    }

                    // FILENAME is null for directly readable files; the upload call below still
                    // receives a real name in that case.
                    params.put("FILENAME", fileName);
                    params.put("CONTROL_ID", uploadMap.getControlId() + "");
                    params.put("FORM_ID", uploadMap.getFormId() + "");
                    params.put("UNIQUEID", uploadMap.getUniqueId());
                    params.put("TAG_VALUE", uploadMap.getDocTagValue());

                    Map<String, String> xmlResponse = new HashMap<>();

                    AppSavyRepository client = new AppSavyRepository(null, String.valueOf(uploadMap.getFormId()), username, token, "");
                    try {
                        // Falls back to the file's own name when no stored name was set, which
                        // happens for directly readable files.
                        String fName = (fileName == null) ? fileToUpload.getName() : fileName;
                        HttpResponse<String> result = client.uploadFile(uploadMap.getControlId() + "", uploadMap.getUniqueId(), uploadMap.getDocTagValue() + "", fileToUpload, fName, String.valueOf(uploadMap.getFormId()), username, token);
                        // A non-200 status or an unparsable reply skips the target without
                        // counting an attempt, so it is tried again on the next pass.
                        if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
                            String response = result.getBody();
                            xmlResponse = new ProjectXmlParser().parseFlatMap(response);
                            if (xmlResponse == null) {
                                continue;
                            }
                            // A STATUS other than 1 records the server's MESSAGE, counts an
                            // attempt and stamps the time; a missing STATUS or MESSAGE key throws
                            // inside this try and ends up in the catch below.
                            if (!(xmlResponse.get("STATUS")).toString().equalsIgnoreCase("1")) {
                                uploadMap.setErrorInUpload(true);
                                uploadMap.setErrorMessageIfAny((xmlResponse.get("MESSAGE")).toString());
                                uploadMap.setUploadAttempt(uploadMap.getUploadAttempt() + 1);
                                uploadMap.setUplodedDate(new Date());
                                continue;
                            } else {
                                uploadMap.setFileUploded(true);
                            }
                        } else {
                            continue;
                        }
                    } catch (Exception e) {
                        uploadMap.setErrorInUpload(true);
                        uploadMap.setErrorMessageIfAny("Web service failure");
                        uploadMap.setUploadAttempt(uploadMap.getUploadAttempt() + 1);
                        uploadMap.setUplodedDate(new Date());
                        continue;
                    }
                    // Runs only after STATUS 1; when the file was readable directly this removes
                    // the original file on the device, not a copy.
                    try {
                        fileToUpload.delete();
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Removes every target now flagged uploaded and stores the rest, including updated attempt
        // counts and error messages.
        savePendingUploads(uploadTargets, userDate, projectPath, context);
        return uploadTargets;
    }

    /**
     * Returns true when the set was already empty or the remaining entries were written, and false
     * when every entry was finished and the file deleted, or when writing failed. Example: three
     * targets with two uploaded leave one entry, written as userDate.json under the project's
     * uploads folder in the app's files directory.
     */
    public static boolean savePendingUploads(Set<UploadMapping> uploadTargets, String userDate, String projectPath, Context mainContext) {
        // An empty set returns before any directory or file work, so an existing JSON file is left
        // as it is.
        if (uploadTargets.isEmpty())
            return true;
        PathUtils.prepareDir(projectPath, PathUtils.StorageDir.uploads);
        final String uploadDir = PathUtils.rootPath;
        Gson gson = new Gson();
        Iterator<UploadMapping> iterator = uploadTargets.iterator();
        // Uploaded entries are removed from the caller's set itself, so callers see the shrunken
        // set.
        while (iterator.hasNext()) {
            UploadMapping uploadMap = iterator.next();
            if (uploadMap.isFileUploded()) {
                iterator.remove();
            }
        }
        File file = new File(mainContext.getFilesDir(), projectPath + File.separator + PathUtils.StorageDir.uploads + File.separator + userDate + ".json");
        if (uploadTargets.isEmpty()) {
            // With nothing pending, the stored list is deleted instead of being written as an
            // empty array.
            if (file.exists()) {
                file.delete();
            }
        } else {
            String json = gson.toJson(uploadTargets);
            try {
                if (!file.exists())
                    file.createNewFile();
                // FileWriter truncates the file, so the JSON replaces the previous list; any
                // exception here is logged and the method returns false.
                Writer output = new FileWriter(file);
                output.write(json);
                output.flush();
                output.close();
                return true;
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        return false;
    }

    /**
     * Background runner used when syncUpload is false; it works on the same set that
     * uploadSurveyData was given.
     */
    public static class UploadThread extends Thread {
        public Set<UploadMapping> uploadTargets;
        public String uuid;
        public String projectPath;
        public Context appContext;
        public String token;
        public String username;

        public UploadThread(Set<UploadMapping> uploadTargets, String uuid, String projectPath, String username, String token, Context appContext) {
            this.uploadTargets = uploadTargets;
            this.uuid = uuid;
            this.projectPath = projectPath;
            this.username = username;
            this.token = token;
            this.appContext = appContext;
        }

        @Override
        public void run() {
            try {
                // The lock is this thread object itself; each UploadThread instance takes its own
                // lock.
                synchronized (this) {
                    processPendingUploads(uploadTargets, uuid, projectPath, username, token, appContext);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Each map entry becomes a request property in the map's iteration order, typed from the
     * value's runtime class, so every value must be non-null.
     */
    public static SoapObject buildSoapObject(String operation, Map<String, Object> prams) {
        SoapObject request = new SoapObject("http://tempuri.org/", operation);
        for (Map.Entry<String, Object> entry : prams.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyInfo.setName(key);
            propertyInfo.setValue(value);
            propertyInfo.setType(value.getClass());
            request.addProperty(propertyInfo);
        }
        return request;
    }

    public static Element buildUserCredentials(String formId, String username, String token) {
        // The header carries the form id, login, token, a MOBILE source type and version 1; every
        // value except the version goes through ValueEncoder.encode.
        Element userCredentials = new Element().createElement("http://tempuri.org/", "UserCredentials");
        Element credentialFormId = new Element().createElement("http://tempuri.org/", "formid");
        credentialFormId.addChild(Element.TEXT, ValueEncoder.encode(formId));
        userCredentials.addChild(Element.ELEMENT, credentialFormId);
        Element credentialUsername = new Element().createElement("http://tempuri.org/", "appsavylogin");
        credentialUsername.addChild(Element.TEXT, ValueEncoder.encode(username));
        userCredentials.addChild(Element.ELEMENT, credentialUsername);
        Element credentialToken = new Element().createElement("http://tempuri.org/", "token");
        credentialToken.addChild(Element.TEXT, ValueEncoder.encode(token));
        userCredentials.addChild(Element.ELEMENT, credentialToken);
        Element credentialSourceType = new Element().createElement("http://tempuri.org/", "sourcetype");
        credentialSourceType.addChild(Element.TEXT, ValueEncoder.encode("MOBILE"));
        userCredentials.addChild(Element.ELEMENT, credentialSourceType);
        Element credentialVersion = new Element().createElement("http://tempuri.org/", "version");
        credentialVersion.addChild(Element.TEXT, "1");
        userCredentials.addChild(Element.ELEMENT, credentialVersion);
        return userCredentials;
    }

    /**
     * To make a Synchronous request to server using kSOAP library
     */
    public static SoapObject callSoapService(String methodName, Map<String, Object> prams, String formId, String username, String token) throws Exception {
        try {
            SoapObject request = buildSoapObject(methodName, prams);
            SoapSerializationEnvelope envelope =
                    new SoapSerializationEnvelope(SoapEnvelope.VER11);

            // Registering MarshalBase64 lets byte[] values be serialized as Base64, and dotNet
            // turns on ksoap's .NET-style serialization.
            MarshalBase64 marshallBase64 = new MarshalBase64();
            marshallBase64.register(envelope);
            envelope.dotNet = true;

            envelope.setOutputSoapObject(request);
            Element[] headers = new Element[1];
            headers[0] = buildUserCredentials(formId, username, token);
            envelope.headerOut = headers;
            HttpTransportSE androidHttpTransport = new HttpTransportSE(serviceUrl);
            // The SOAPAction is the request namespace followed by the method name, matching the
            // request built above.
            String url = "http://tempuri.org/" + methodName;
            androidHttpTransport.call(url, envelope);
            return (SoapObject) envelope.getResponse();
        } catch (Exception ex) {
            // Logged with the method name and rethrown unchanged, so callers still see the
            // failure.
            AppLogger.error("Exception In Method = " + methodName, ex);
            throw ex;
        }
    }

    /**
     * The token is sent exactly as given in the Authorization header, so it must already contain
     * its scheme, as the stored token does after authenticateAndRetry adds "Bearer "; execute
     * blocks until the response arrives.
     */
    public static HttpResponse<okhttp3.ResponseBody> fetchWithAuthorization(String jwtToken, String nxVersion) throws Exception {
        ApiService api = RetrofitClient.getClient().create(ApiService.class);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", jwtToken);
        return api.getDocumentWithHeaders(nxVersion, headers).execute();
    }

    /**
     * Fetches a new access token, stores it with a "Bearer " prefix and continues with initBatch;
     * a non-200 status, an unparsable reply or an exception ends the chain with the target
     * unchanged.
     */
    public static void authenticateAndRetry(String userId, String username, String token, UploadMapping uploadMap, String projectPath) {
        AppSavyRepository client = new AppSavyRepository(null, userId, username, token, "");
        Map<String, String> xmlResponse = new HashMap<>();
        try {
            HttpResponse<String> result = client.fetchSessionInfo();

            if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
                String response = result.getBody();
                xmlResponse = new ProjectXmlParser().parseFlatMap(response);
                if (xmlResponse == null) {
                    return;
                }
                String jwtToken = (String) xmlResponse.get("access_token");
                // initBatch receives the value read back from the store, so it gets the prefixed
                // form.
                nuxeoClient.saveJwtToken("Bearer " + jwtToken);
                initBatch(userId, username, token, nuxeoClient.getJwtToken(), uploadMap, projectPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens an upload batch: on 201 the batchId from the JSON body is stored and the file upload
     * follows when a target is given; on 401 it goes back to authenticateAndRetry for a fresh
     * token.
     */
    public static void initBatch(String userId, String username, String token, String nuxeoAuth, UploadMapping uploadMap, String projectPath) {
        AppSavyRepository client = new AppSavyRepository(null, userId, username, token, "");
        Map<String, String> xmlResponse = new HashMap<>();
        try {
            HttpResponse<String> result = client.fetchUserDetails(nuxeoAuth);

            if (result.getStatusCode() == HttpURLConnection.HTTP_CREATED) {
                String response = result.getBody();

                JSONObject jsonObject = new JSONObject(response);

                String nuxeoBatchId = jsonObject.getString("batchId");
                nuxeoClient.saveNuxeoBatchId(nuxeoBatchId);
                // With a null target only the batch id is refreshed.
                if (uploadMap != null) {
                    uploadFileToServer(uploadMap, projectPath, username, token, uploadCount);
                }
            }
            if (result.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                authenticateAndRetry(userId, username, token, uploadMap, projectPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads one file into the stored batch at index idx. A 201 whose body contains "true"
     * continues with createDocumentEntry, a 201 without it counts a failed attempt, and a 401 or
     * 404 restarts from authentication, which also opens a new batch.
     */
    public static void uploadFileToServer(UploadMapping uploadMap, String projectPath, String username, String token, int idx) {
        Map<String, String> xmlResponse = new HashMap<>();

        try {
            String userId = String.valueOf(uploadMap.getFormId());
            String filePath = null;
            // Same path choice as in processPendingUploads; a null path makes new File throw, and
            // that exception is caught and printed below.
            if (uploadMap.getFilePath() != null && uploadMap.getFilePath().equalsIgnoreCase("")) {
                filePath = uploadMap.getFileUri().getPath();
            } else {
                filePath = uploadMap.getFilePath();
            }
            File file = new File(filePath);
            AppSavyRepository client = new AppSavyRepository(null, userId, username, token, "");
            okhttp3.Response result = client.uploadDocument(nuxeoClient.getNuxeoBatchId(), nuxeoClient.getJwtToken(), file, idx);
            if (result.code() == HttpURLConnection.HTTP_CREATED) {
                String fileId = String.valueOf(result.body().string());
                if (fileId.contains("true")) {
                    createDocumentEntry(idx, file.getName(), nuxeoClient, userId, username, token, "true", uploadMap, projectPath);
                } else {
                    uploadMap.setErrorInUpload(true);
                    uploadMap.setErrorMessageIfAny("file upload failed");
                    uploadMap.setUploadAttempt(uploadMap.getUploadAttempt() + 1);
                    uploadMap.setUplodedDate(new Date());
                }
            }
            if (result.code() == HttpURLConnection.HTTP_UNAUTHORIZED || result.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                authenticateAndRetry(userId, username, token, uploadMap, projectPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void createDocumentEntry(int fileId, String filePath, AppPreferenceStore nuxeoClient, String userId, String username, String token, String flag, UploadMapping uploadMap, String projectPath) {
        // Builds the document JSON by string concatenation; it links the batch entry with this
        // batch id and index fileId to a new File document whose name and title are filePath,
        // which callers fill with the file's name.
        String body = "{\"entity-type\":\"document\",\n" +
                " \"name\" : \"" + filePath + "\",\n" +
                " \"type\" : \"File\",\n" +
                " \"properties\" : {\"dc:title\":\"" + filePath + "\",\"file:content\": {\"upload-batch\":\"" + nuxeoClient.getNuxeoBatchId() + "\",\"upload-fileId\":\"" + fileId + "\"}}\n" +
                "}";

        AppSavyRepository client = new AppSavyRepository(null, userId, username, token, "");

        try {
            HttpResponse<String> result = client.uploadBatch(nuxeoClient.getJwtToken(), flag, body, projectPath, uploadMap.getFormName());

            // A 201 stores the new document's uid on the target and confirms the upload, which is
            // the step that finally marks it uploaded.
            if (result.getStatusCode() == HttpURLConnection.HTTP_CREATED) {
                String response = result.getBody();
                JSONObject jsonObject = new JSONObject(response);

                String nuxeoUID = jsonObject.getString("uid");
                uploadMap.setUid(nuxeoUID);
                confirmFileUpload(userId, username, token, uploadMap);
            }
            // A 404 is treated as a missing folder: the project folder is created first, and only
            // when that returns 201 is the form folder created, whose call then retries the
            // upload.
            if (result.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                String responseStatus = createFolder(fileId, filePath, nuxeoClient, userId, username, token, uploadMap, projectPath, "");
                if (responseStatus.equalsIgnoreCase("Success")) {
                    createFolder(fileId, filePath, nuxeoClient, userId, username, token, uploadMap, projectPath, uploadMap.getFormName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty formName creates the project folder under the server folder path; otherwise it
     * creates the form folder inside the project folder. Example: formName "" and projectPath "P"
     * give the path SERVER_FOLDERPATH/P.
     */
    public static String createFolder(int fileId, String filePath, AppPreferenceStore nuxeoClient, String userId, String username, String token, UploadMapping uploadMap, String projectPath, String formName) {
        String nuxPath = "";
        String body = "";

        if (formName.equalsIgnoreCase("")) {
            body = "{  \"entity-type\": \"document\",  \"name\":\"" + projectPath + "\",  \"type\": \"Folder\",  \"properties\" : {    \"dc:title\":\"" + projectPath + "\" }}";
            nuxPath = MainActivity.currentProject.getSERVER_FOLDERPATH() + "/" + projectPath;
        } else {
            body = "{  \"entity-type\": \"document\",  \"name\":\"" + formName + "\",  \"type\": \"Folder\",  \"properties\" : {    \"dc:title\":\"" + formName + "\" }}";
            nuxPath = MainActivity.currentProject.getSERVER_FOLDERPATH() + "/" + projectPath + "/" + formName;
        }
        AppSavyRepository client = new AppSavyRepository(null, userId, username, token, "");
        // Returns "Success" only for a 201 response; other statuses and exceptions give "Fail".
        String responseStatus = "Fail";
        try {
            HttpResponse<String> result = client.fetchWithAuth(nuxeoClient.getJwtToken(), body, projectPath, formName, nuxPath);
            if (result.getStatusCode() == HttpURLConnection.HTTP_CREATED) {
                responseStatus = "Success";
            }
            // For the form folder step the upload is retried whatever the status, reusing the same
            // index.
            if (!formName.equalsIgnoreCase("") && !projectPath.equalsIgnoreCase("")) {
                uploadFileToServer(uploadMap, projectPath, username, token, fileId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseStatus;
    }


    /**
     * Tells the survey service which document uid holds the file; only STATUS 1 sets the uploaded
     * flag that savePendingUploads uses to drop the target. Does nothing while the uid is null.
     */
    public static void confirmFileUpload(String userId, String username, String token, UploadMapping uploadMap) {
        Map<String, String> xmlResponse = new HashMap<>();
        if (uploadMap.getUid() != null) {
            AppSavyRepository client = new AppSavyRepository(null, userId, username, token, "");
            Map<String, Object> params = new HashMap<>();
            String fpath = null;
            if (uploadMap.getFilePath() != null && uploadMap.getFilePath().equalsIgnoreCase("")) {
                fpath = uploadMap.getFileUri().getPath();
            } else {
                fpath = uploadMap.getFilePath();
            }
            File file = new File(fpath);
            try {
                params.put("CONTROL_ID", uploadMap.getControlId() + "");
                params.put("FORM_ID", uploadMap.getFormId() + "");
                params.put("UID", uploadMap.getUid());
                params.put("USERID", username);
                // FILENAME is the last segment of the local file path, not a stored display name.
                params.put("FILENAME", file.getName());
                params.put("UNIQUEID", uploadMap.getUniqueId());
                System.out.println("Response Prams : " + "\nCONTROL_ID : " + uploadMap.getControlId() + "\nFORM_ID: " + uploadMap.getFormId() + "\nUID: " + uploadMap.getUid() + "\nUSERID : " + username + "\nFILENAME :" + file.getName() + "\nUNIQUEID :" + uploadMap.getUniqueId());

                HttpResponse<String> result = client.postSync("UploadFileConfirm", params, uploadMap.getFormId() + "", username, token);
                // Non-200 statuses and unparsable replies leave the target unchanged without
                // counting an attempt.
                if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    String response = result.getBody();
                    xmlResponse = new ProjectXmlParser().parseFlatMap(response);
                    if (xmlResponse == null) {
                        return;
                    }
                    if (!(xmlResponse.get("STATUS")).toString().equalsIgnoreCase("1")) {
                        uploadMap.setErrorInUpload(true);
                        uploadMap.setErrorMessageIfAny((xmlResponse.get("MESSAGE")).toString());
                        uploadMap.setUploadAttempt(uploadMap.getUploadAttempt() + 1);
                        uploadMap.setUplodedDate(new Date());
                    } else {
                        uploadMap.setFileUploded(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
