package unnamed;

public class FingerScanResult {
    private int fingerIndex, score;
    private String userId, template;
    public void setFingerIndex(int i) { fingerIndex = i; }
    public void setUserId(String id) { userId = id; }
    public void setTemplate(String base64) { template = base64; }
    public void setScore(int s) { score = s; }
    public String getTemplate() { return template; }
    public String getUserId() { return userId; }
    public String getCode() { return String.valueOf(fingerIndex); }
    public int getScore() { return score; }
}
