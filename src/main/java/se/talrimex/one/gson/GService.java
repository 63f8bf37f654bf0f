/*
 * Holds the name of one service and whether it is allowed, as read by Gson. Equality and hashing
 * use only the service name, so two entries that differ only in the allowed flag count as equal
 * and collide in sets and maps.
 */
package se.talrimex.one.gson;

import com.google.gson.annotations.SerializedName;

public class GService {
  @SerializedName("service")
  public String  service = null;
  @SerializedName("allowed")
  public boolean allowed = false;

  @Override
  public String toString() {
    return "GService [service=" + service + ", allowed=" + allowed + "]";
  }

  /**
   * Matches equals, which also ignores allowed; a null name hashes to 31.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((service == null) ? 0 : service.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    GService other = (GService) obj;
    if (service == null) {
      if (other.service != null) return false;
    } else if ( ! service.equals(other.service)) return false;
    return true;
  }
}
