/*
 * Holds the plate label and connect button of one vehicle row, found once so a RecyclerView
 * adapter can rebind recycled rows directly.
 */
package zct.sistemas.coopermaq.prime_mobile.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import zct.sistemas.coopermaq.prime_mobile.R;

public class VeiculoConnectHolder  extends RecyclerView.ViewHolder{

    public TextView txtPlaca;
    public ImageButton btnConnect;

    public VeiculoConnectHolder(View itemView){
        super(itemView);

        txtPlaca = itemView.findViewById(R.id.txt_placa);
        // Uses txt_placa, the same id that VeiculoItemHolder reads.
        btnConnect = itemView.findViewById(R.id.btn_connect);
    }

}
