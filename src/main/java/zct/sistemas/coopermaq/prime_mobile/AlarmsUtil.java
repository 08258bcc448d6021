package zct.sistemas.coopermaq.prime_mobile;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the module's alarm field into alarm numbers and their descriptions. The field is a word of
 * flags, one character an alarm, the first character alarm 1; '1' means that alarm is active.
 */
public class AlarmsUtil {

    /**
     * What the module watches against its set points, by alarm number.
     */
    private static final String[] DESCRICOES = {
            "Temperatura alta", "Temperatura baixa", "Umidade alta", "Umidade baixa", "CO2 alto"
    };

    /**
     * Numbers of the active alarms, in order: "0101" gives ["2", "4"].
     */
    public static List<String> checkAlarms(String alarmes){
        List<String> list = new ArrayList<>();

        for(int i = 0; i < alarmes.length(); i++){
            // Only '1' counts as active; any other character, as the 'x' in "1x001", is skipped
            // but still holds its position, so that gives ["1", "5"].
            if(alarmes.charAt(i) == '1'){
                list.add(String.valueOf(i + 1));
            }
        }

        return list;
    }

    /**
     * Description of each alarm number, in the same order; a number with no entry gives "Alarme N".
     */
    public static List<String> getAlarmsDescriptionList(List<String> alarms){
        List<String> list = new ArrayList<>();

        for(String alarm : alarms){
            // A non-numeric entry throws NumberFormatException; "0" gives index -1 and so "Alarme
            // 0".
            int index = Integer.parseInt(alarm) - 1;
            list.add(index >= 0 && index < DESCRICOES.length ? DESCRICOES[index] : "Alarme " + alarm);
        }

        return list;
    }
}
