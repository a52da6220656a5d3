package de.fraunhofer.iosb.xcnf.viewexport;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

/**
 * The detail views exported along the view's links, each in its own file:
 * {@code <links><view>DETAIL_VIEW</view>...</links>}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class LinksType {
    private List<String> view = new ArrayList<>();

    public List<String> getView() {
        return view;
    }
}
