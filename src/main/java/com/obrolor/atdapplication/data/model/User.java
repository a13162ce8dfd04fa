/*
 * Room entity for the users table. The password field holds the CryptUtil-encrypted form: the
 * constructor and setPassword encrypt, and getPassword decrypts. Encryption and decryption errors
 * are printed and swallowed rather than thrown.
 */
package com.obrolor.atdapplication.data.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.obrolor.atdapplication.util.CryptUtil;

@Entity(tableName = "users")
public class User {

    @PrimaryKey(autoGenerate = true)
    private long id;
    private int userType;
    private String userName;
    private String displayName;
    private String password; // stored encrypted
    private String email;

    /**
     * If encryption throws, the stack trace is printed and password stays null.
     */
    public User(int userType, String userName, String email, String password,
                String displayName) {

        this.userType = userType;
        this.userName = userName;
        try {
            this.password = CryptUtil.encrypt(password);
        } catch (Exception e){
            e.printStackTrace();
        }
        this.email = email;
        this.displayName = displayName;
    }

    public long getId(){
        return this.id;
    }

    public int getUserType() {
        return userType;
    }

    public String getUserName() {
        return userName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns the decrypted password, or null if decryption throws.
     */
    public String getPassword() {
        try {
            return CryptUtil.decrypt(this.password);
        } catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    public String getEmail() {
        return this.email;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUserType(int type) {
        this.userType = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    /**
     * On an encryption failure the previous stored value is kept unchanged.
     */
    public void setPassword(String password) {
        try {
            this.password = CryptUtil.encrypt(password);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
