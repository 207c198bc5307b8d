/*
 * Mutable holder of a login name, first name and last name that satisfies UserInfo without a user
 * type: getUserType always returns null and setUserType keeps nothing. Equality and hashing use
 * all three names, so calling a setter while the object sits in a hash-based collection changes
 * its hash.
 */
package com.calnolio.sarah.shared.datamodel.user;

import com.calnolio.user.shared.datamodel.UserInfo;
import com.calnolio.user.shared.datamodel.UserType;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Simple implementation of the {@link UserInfo} interface without a
 * {@link UserType}
 */
public class SimpleUserInfo implements UserInfo {

    private String loginName;
    private String firstName;
    private String lastName;

    public SimpleUserInfo() {
    }

    public SimpleUserInfo(String loginName, String firstName, String lastName) {
        this.loginName = loginName;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    @NotNull
    @Override
    public String getLoginName() {
        return loginName;
    }

    @Nullable
    @Override
    public String getFirstName() {
        return firstName;
    }

    @Nullable
    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a SimpleUserInfo, even
        // when all three names match.
        if (o == null || getClass() != o.getClass()) return false;
        SimpleUserInfo that = (SimpleUserInfo) o;
        return Objects.equals(loginName, that.loginName) &&
                Objects.equals(firstName, that.firstName) &&
                Objects.equals(lastName, that.lastName);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null names, so instances built with the default constructor still
        // hash without error.
        return Objects.hash(loginName, firstName, lastName);
    }

    @Nullable
    @Override
    public UserType getUserType() {
        return null;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public void setUserType(UserType userType) {
    }
}
