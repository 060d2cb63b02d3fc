/*
 * Holds a token string with an optional expiry instant, stored as epoch milliseconds so instances
 * serialize and compare by value. A null expiry stays null through both the constructor and
 * getExpirationTime.
 */
package unnamed;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class ExpiringToken implements Serializable {

    public final String tokenValue;
    public final Long expirationTimeMillis;

    public ExpiringToken(String tokenValue, Date expirationTime) {
        this.tokenValue = tokenValue;
        // Only the millisecond value is kept, so later changes to the caller's Date object do not
        // reach this token.
        this.expirationTimeMillis = (expirationTime == null ? null : expirationTime.getTime());
    }

    public Date getExpirationTime() {
        if (expirationTimeMillis == null) {
            return null;
        } else {
            // A new Date is built on each call, so callers can modify it without touching the
            // stored millis.
            return new Date(expirationTimeMillis);
        }
    }

    public String getTokenValue() {
        return tokenValue;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ExpiringToken)) { return false; }
        final ExpiringToken other = (ExpiringToken)o;
        // Two tokens are equal only when both the string and the millis match, and Objects.equals
        // treats two nulls as equal.
        return Objects.equals(this.tokenValue, other.tokenValue)
                && Objects.equals(this.expirationTimeMillis, other.expirationTimeMillis);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.tokenValue, this.expirationTimeMillis);
    }

    @Override
    public String toString() {
        return ObjectDescriber.describe(this)
                .add("tokenValue", this.tokenValue)
                .add("expirationTimeMillis", this.expirationTimeMillis)
                .toString();
    }
}
