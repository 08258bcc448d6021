/*
 * Holds the plate label and select button of one vehicle row, found once per inflated view so a
 * RecyclerView adapter can rebind it.
 */
package zct.sistemas.coopermaq.prime_mobile.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import zct.sistemas.coopermaq.prime_mobile.R;

public class VeiculoSelectHolder extends RecyclerView.ViewHolder {

    public TextView txtPlaca;
    public ImageButton btnSelect;

    public VeiculoSelectHolder(View itemView) {
        super(itemView);

        // Reads txt_placa_select, not the txt_placa id used by the other vehicle holders.
        txtPlaca = itemView.findViewById(R.id.txt_placa_select);
        btnSelect = itemView.findViewById(R.id.btn_select);
    }

}
