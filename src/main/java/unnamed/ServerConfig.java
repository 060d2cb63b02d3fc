/*
 * Holds static, reassignable server settings: numeric server ids, a request timeout and a base
 * URL. getServiceUrl compares each id with 17 to choose a fixed service endpoint. It falls back to
 * a path under baseUrl when none matches. Because the fields are public and not final, the result
 * depends on any value assigned to them before the call.
 */
package unnamed;

public class ServerConfig {

    /**
     * Each id is tested against 17 in getServiceUrl, so assigning 17 to one of these fields
     * selects that server's endpoint.
     */
    public static int checkinServerId = 0;
    public static int primaryServerId = 1;
    public static int localServerId = -1;
    public static int hostedServerId = 3;
    public static int oracleServerId = 4;
    public static int utilityServerId = 5;
    public static int mrmsServerId = 6;
    public static int refineryServerId = 7;
    public static int patrolServerId = 8;
    public static int cityPatrolServerId = 9;
    public static int emissionsServerId = 10;
    public static int stateEmissionsServerId = 13;

    /**
     * 2 * 60 * 1000 = 120000 milliseconds, i.e. two minutes.
     */
    public static int timeoutMillis = 2 * 60 * 1000;

    /**
     * Read once, when the class is initialized, from the "server.url" system property, with the
     * built-in default used when the property is absent.
     */
    public static String baseUrl = System.getProperty("server.url", "https://portal.vendor.example/");

    /**
     * Picks the URL whose server id equals 17. The branches are tried in order, so if two ids both
     * held 17 the earlier branch would win. When no id matches, the service on baseUrl is
     * returned.
     */
    public static final String getServiceUrl() {
        // The fallback appends "Services.asmx" directly, so baseUrl must end with a slash as the
        // default does. With the initial ids (0, 1, -1, 3 to 10 and 13), none is 17, so this
        // fallback is what gets returned unless a field is reassigned.
        String url = baseUrl + "Services.asmx";

        if (17 == primaryServerId) {
            url = "http://203.0.113.10/Studio/Forms_WebService.asmx";
        } else if (17 == checkinServerId) {
            url = "http://203.0.113.20/CHECKINCHECKOUT/services.asmx";
        } else if (17 == localServerId) {
            url = "http://192.168.0.200/DDS/Services.asmx";
        } else if (17 == hostedServerId) {
            url = "https://www.vendor.example/apps/Services.asmx";
        } else if (17 == oracleServerId) {
            url = "http://203.0.113.20/ORACLE/FORMS_WEBSERVICE.ASMX";
        } else if (17 == utilityServerId) {
            url = "https://mr.utility.example/mrms/Forms_WebService.asmx";
        } else if (17 == mrmsServerId) {
            url = "http://10.200.11.66/mrms/Forms_WebService.asmx";
        } else if (17 == refineryServerId) {
            url = "https://rad.refinery.example/SQL/Services.asmx";
        } else if (17 == patrolServerId) {
            url = "https://www.patrol.example/Services.asmx";
        } else if (17 == cityPatrolServerId) {
            url = "http://patrol.city.example/services.asmx";
        } else if (17 == emissionsServerId) {
            url = "http://203.0.113.30/EMISSIONS/services.asmx";
        } else if (17 == stateEmissionsServerId) {
            url = "https://emissions.state.example/EMISSIONSB/SERVICES.ASMX";
        }

        return url;
    }
}
