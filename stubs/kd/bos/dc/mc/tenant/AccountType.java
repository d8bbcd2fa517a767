// Stand-in for the platform's account source types.
package kd.bos.dc.mc.tenant;

public enum AccountType {
    ThridParty
}
