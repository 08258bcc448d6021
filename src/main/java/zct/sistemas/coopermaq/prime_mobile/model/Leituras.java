/*
 * Carries one set of readings from the vehicle unit, with every value held as text: CO2, humidity
 * and temperature, each beside its set point, plus the reading time. BluetoothService writes
 * values under these same names into a vehicle's leituras node, already scaled into decimal
 * strings such as "23.5" and a time such as "07:05". Instances compare and hash by all eight
 * fields.
 */
package zct.sistemas.coopermaq.prime_mobile.model;

import java.util.Objects;

public class Leituras {

    /**
     * Each sp-prefixed field is the set point paired with the measured value beside it; tempExt
     * and tempInt share the single spTemp.
     */
    private String co2, spCo2;
    private String umid, spUmid;
    private String tempExt, tempInt, spTemp;
    /**
     * Reading time as hour and minute text, not a Date.
     */
    private String horario;

    /**
     * Empty instance whose fields start null and are filled through the setters.
     */
    public Leituras(){}

    public Leituras(String co2, String spCo2, String umid, String spUmid, String tempExt, String tempInt, String spTemp, String horario) {
        this.co2 = co2;
        this.spCo2 = spCo2;
        this.umid = umid;
        this.spUmid = spUmid;
        this.tempExt = tempExt;
        this.tempInt = tempInt;
        this.spTemp = spTemp;
        this.horario = horario;
    }

    public String getCo2() {
        return co2;
    }

    public void setCo2(String co2) {
        this.co2 = co2;
    }

    public String getSpCo2() {
        return spCo2;
    }

    public void setSpCo2(String spCo2) {
        this.spCo2 = spCo2;
    }

    public String getUmid() {
        return umid;
    }

    public void setUmid(String umid) {
        this.umid = umid;
    }

    public String getSpUmid() {
        return spUmid;
    }

    public void setSpUmid(String spUmid) {
        this.spUmid = spUmid;
    }

    public String getTempExt() {
        return tempExt;
    }

    public void setTempExt(String tempExt) {
        this.tempExt = tempExt;
    }

    public String getTempInt() {
        return tempInt;
    }

    public void setTempInt(String tempInt) {
        this.tempInt = tempInt;
    }

    public String getSpTemp() {
        return spTemp;
    }

    public void setSpTemp(String spTemp) {
        this.spTemp = spTemp;
    }

    public String getHorario() {
        return horario;
    }

    public void setHorario(String horario) {
        this.horario = horario;
    }

    /**
     * Two instances are equal when all eight strings match, nulls matching nulls through
     * Objects.equals; values are compared as text, so "23.5" and "23.50" differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Leituras)) return false;
        Leituras leituras = (Leituras) o;
        return Objects.equals(co2, leituras.co2) &&
                Objects.equals(spCo2, leituras.spCo2) &&
                Objects.equals(umid, leituras.umid) &&
                Objects.equals(spUmid, leituras.spUmid) &&
                Objects.equals(tempExt, leituras.tempExt) &&
                Objects.equals(tempInt, leituras.tempInt) &&
                Objects.equals(spTemp, leituras.spTemp) &&
                Objects.equals(horario, leituras.horario);
    }

    /**
     * Hashes the same eight fields that equals compares, so equal instances get equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(co2, spCo2, umid, spUmid, tempExt, tempInt, spTemp, horario);
    }

    @Override
    public String toString() {
        return "Leituras{" +
                "co2='" + co2 + '\'' +
                ", spCo2='" + spCo2 + '\'' +
                ", umid='" + umid + '\'' +
                ", spUmid='" + spUmid + '\'' +
                ", tempExt='" + tempExt + '\'' +
                ", tempInt='" + tempInt + '\'' +
                ", spTemp='" + spTemp + '\'' +
                ", horario='" + horario + '\'' +
                '}';
    }
}
