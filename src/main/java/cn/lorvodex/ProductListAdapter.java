/*
 * Binds Live_product entries to item_product rows, reusing recycled rows. The cover loads
 * asynchronously through Picasso, with the same image used as placeholder and on error.
 */
package cn.lorvodex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import cn.lorvodex.message.Live_product;

/**
 * 商品列表：封面、名称，有直播价时显示直播价，否则显示单价
 */
public class ProductListAdapter extends ArrayAdapter<Live_product> {
    public ProductListAdapter(Context context, List<Live_product> products) {
        super(context, R.layout.item_product, products);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_product, parent, false);
        }
        Live_product product = getItem(position);
        // fit() makes Picasso wait until the image view is measured and then scales the image to
        // its size.
        Picasso.with(getContext())
                .load(product.getCover())
                .placeholder(R.mipmap.bg_welcome)
                .error(R.mipmap.bg_welcome)
                .fit()
                .into((ImageView) convertView.findViewById(R.id.pro_cover));
        ((TextView) convertView.findViewById(R.id.pro_name)).setText(product.getPro_name());
        // The live price wins when present. Live 39.9 with unit 59.0 shows "¥39.9"; a null live
        // price with unit 59.0 shows "¥59.0"; both null shows "¥null".
        Double price = product.getLive_price() != null ? product.getLive_price() : product.getUnit_price();
        ((TextView) convertView.findViewById(R.id.pro_price)).setText("¥" + price);
        return convertView;
    }
}
