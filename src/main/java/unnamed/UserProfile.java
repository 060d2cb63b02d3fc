package unnamed;

import java.io.Serializable;
import java.util.Map;

/** The AppSavy account's registration profile (stored as JSON, passed as the "profileBean" extra). */
public class UserProfile implements Serializable {
    private String userId, name, mobileNo, emailId, answer, uniqueKey, aadhaarNo, userName, remarks, extraInfo, country, state;
    private int questionId, category;
    private boolean verified;

    public UserProfile() {
    }

    public UserProfile(String userId, String mobileNo, boolean verified) {
        this.userId = userId;
        this.mobileNo = mobileNo;
        this.verified = verified;
    }

    /** From a GET_PROFILEA reply. */
    public UserProfile(Map<String, String> reply) {
        this(reply.get("USERID"), reply.get("MOBILENO"), true);
        name = reply.get("NAME");
        emailId = reply.get("EMAILID");
        answer = reply.get("ANSWER");
        uniqueKey = reply.get("UNIQUEKEY");
        aadhaarNo = reply.get("AADHAARNO");
        questionId = toInt(reply.get("QUESTIONID"));
        category = toInt(reply.get("CATEGORY"));
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getAppSavyLogin() { return userId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getMobileNo() { return mobileNo; }
    public void setMobileNo(String mobileNo) { this.mobileNo = mobileNo; }
    public String getEmailId() { return emailId; }
    public void setEmailId(String emailId) { this.emailId = emailId; }
    public void setEmail(String email) { this.emailId = email; }
    public int getQuestionId() { return questionId; }
    public void setQuestionId(int questionId) { this.questionId = questionId; }
    public String getAnswer() { return answer; }
    public void setAnswer(String answer) { this.answer = answer; }
    public void setUniqueKey(String uniqueKey) { this.uniqueKey = uniqueKey; }
    public void setAadhaarNo(String aadhaarNo) { this.aadhaarNo = aadhaarNo; }
    public void setVerified(boolean verified) { this.verified = verified; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public void setRemarks(String remarks) { this.remarks = remarks; }
    public void setExtraInfo(String extraInfo) { this.extraInfo = extraInfo; }
    public int getCategory() { return category; }
    public void setCountry(String country) { this.country = country; }
    public void setState(String state) { this.state = state; }
}
