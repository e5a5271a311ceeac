// Backend stand-in: the IP lookup's table — finds the data/iplocations.json entry whose CIDR range
// holds an address.
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;

final class IpRanges {
    private IpRanges() {
    }

    static JsonObject find(JsonArray table, String address) {
        byte[] ip = bytes(address);
        if (ip == null) return null;
        for (JsonElement e : table) {
            JsonObject row = e.getAsJsonObject();
            String cidr = row.get("cidr").getAsString();
            int slash = cidr.indexOf('/');
            byte[] net = bytes(slash < 0 ? cidr : cidr.substring(0, slash));
            if (net == null || net.length != ip.length) continue;
            int bits = slash < 0 ? ip.length * 8 : Integer.parseInt(cidr.substring(slash + 1));
            int shift = ip.length * 8 - bits;
            if (new BigInteger(1, ip).shiftRight(shift).equals(new BigInteger(1, net).shiftRight(shift))) return row;
        }
        return null;
    }

    private static byte[] bytes(String literal) {
        // only literals: never a name lookup
        if (literal == null || !literal.matches("[0-9a-fA-F:.%]+")) return null;
        try {
            String s = literal.contains("%") ? literal.substring(0, literal.indexOf('%')) : literal;
            return InetAddress.getByName(s).getAddress();
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
