/*
 * Holds one alarm as a timestamp and a description; BluetoothService pushes one instance to
 * Firebase for each active alarm description, stamped with the moment the reply was parsed.
 */
package zct.sistemas.coopermaq.prime_mobile.model;

import java.util.Date;

public class Alarm {

    private Date horario;
    private String description;

    public Alarm(Date horario, String description) {
        this.horario = horario;
        this.description = description;
    }

    public Date getHorario() {
        return horario;
    }

    public String getDescription() {
        return description;
    }

    public void setHorario(Date horario) {
        this.horario = horario;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
