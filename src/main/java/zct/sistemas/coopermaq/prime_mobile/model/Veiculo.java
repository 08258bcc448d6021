/*
 * Describes one vehicle by its plate, driver, a delivery flag, a parent key and its latest
 * Leituras readings, all reached through plain getters and setters.
 */
package zct.sistemas.coopermaq.prime_mobile.model;

public class Veiculo {

    private String parentKey;
    private String placa;
    private String motorista;
    private boolean delivery;
    /**
     * Latest readings; BluetoothService writes their values one field at a time under the
     * vehicle's leituras node.
     */
    private Leituras leituras;

    /**
     * Empty instance for filling through setters; every field starts null or false.
     */
    public Veiculo(){}

    public Veiculo(String parentKey, String placa, String motorista, boolean delivery, Leituras leituras) {
        this.parentKey = parentKey;
        this.placa = placa;
        this.motorista = "?";
        this.delivery = delivery;
        this.leituras = leituras;
    }

    public String getParentKey() {
        return parentKey;
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getMotorista() {
        return motorista;
    }

    public void setMotorista(String motorista) {
        this.motorista = motorista;
    }

    public boolean isDelivery() {
        return delivery;
    }

    public void setDelivery(boolean delivery) {
        this.delivery = delivery;
    }

    public Leituras getLeituras() {
        return leituras;
    }

    public void setLeituras(Leituras leituras) {
        this.leituras = leituras;
    }
}
