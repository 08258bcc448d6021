/*
 * Holds the plate label and the edit and delete buttons of one vehicle row, looked up once per
 * inflated view for a RecyclerView adapter to rebind.
 */
package zct.sistemas.coopermaq.prime_mobile.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import zct.sistemas.coopermaq.prime_mobile.R;

public class VeiculoItemHolder extends RecyclerView.ViewHolder{

    public TextView txtPlaca;
    public ImageButton btnEditar;
    public ImageButton btnExcluir;

    public VeiculoItemHolder(View itemView){
        super(itemView);

        txtPlaca = itemView.findViewById(R.id.txt_placa);
        // These ids lack the _user suffix, so they are separate from the user row's buttons.
        btnEditar = itemView.findViewById(R.id.btn_edit);
        btnExcluir = itemView.findViewById(R.id.btn_delete);
    }

}
