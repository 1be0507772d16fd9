/*
 * A mutable holder of nine string fields with plain getters and setters and no checks; every field
 * is null until set. WrapperLoginActivity fills only userId, email, fullName and userName, and
 * gives the last two the same value. So gender, the name parts and birthDate stay null after an
 * e-mail sign-in.
 */
package objects;

/**
 * The signed-in user's account data, as filled by the sign-in screens (e-mail login, Facebook,
 * Google) and handed on to the data load and the web-service sync.
 */
public class AccountUser {

    /**
     * The Firebase uid when filled by the e-mail sign-in screen.
     */
    private String userId;
    private String userName;
    private String gender;
    private String fullName;
    private String firstName;
    private String middleName;
    private String lastName;
    private String email;
    /**
     * Kept as a plain String; nothing here parses or checks its format.
     */
    private String birthDate;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }
}
