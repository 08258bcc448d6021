/*
 * Checks the row holders and the progress bar against the app's layouts. Each holder must find its
 * views in the row that it was built from, and their buttons must have images. A CustomProgressBar
 * built from layout attributes must tint its indeterminate drawable with the primary colour.
 */
package zct.sistemas.coopermaq.prime_mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zct.sistemas.coopermaq.prime_mobile.R;

@RunWith(RobolectricTestRunner.class)
public class RowsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private View row(int layout) {
        // The row is inflated with a null parent, so it stands alone, as a holder's row does
        // before it is attached.
        return LayoutInflater.from(context).inflate(layout, null);
    }

    @Test
    public void eachHolderFindsTheViewsOfItsRow() {
        View userRow = row(R.layout.item_user);
        UserItemHolder user = new UserItemHolder(userRow);
        // The holder keeps the row that it was given, not a copy or a child of it.
        assertSame(userRow, user.itemView);
        assertNotNull(user.txtEmail);
        assertNotNull(user.txtRole);
        // A non-null drawable means the layout gives each button an image, which is more than
        // finding the view.
        assertNotNull(user.btnEditar.getDrawable());
        assertNotNull(user.btnExcluir.getDrawable());

        VeiculoItemHolder veiculo = new VeiculoItemHolder(row(R.layout.item_veiculo));
        assertNotNull(veiculo.txtPlaca);
        assertNotNull(veiculo.btnEditar.getDrawable());
        assertNotNull(veiculo.btnExcluir.getDrawable());

        VeiculoConnectHolder connect = new VeiculoConnectHolder(row(R.layout.item_veiculo_connect));
        assertNotNull(connect.txtPlaca);
        assertNotNull(connect.btnConnect.getDrawable());

        VeiculoSelectHolder select = new VeiculoSelectHolder(row(R.layout.item_veiculo_select));
        assertNotNull(select.txtPlaca);
        assertNotNull(select.btnSelect.getDrawable());
    }

    @Test
    public void inflatedProgressBarIsTintedWithThePrimaryColour() {
        // The attribute set is read from item_veiculo's XML, as inflation would pass it to the
        // view's constructor.
        CustomProgressBar bar = new CustomProgressBar(context,
                Xml.asAttributeSet(context.getResources().getLayout(R.layout.item_veiculo)));

        // assertEquals relies on the filter comparing colour and mode, so it must be exactly
        // colorPrimary with MULTIPLY on the drawable currently shown.
        assertEquals(new PorterDuffColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY),
                bar.getIndeterminateDrawable().getCurrent().getColorFilter());
    }
}
