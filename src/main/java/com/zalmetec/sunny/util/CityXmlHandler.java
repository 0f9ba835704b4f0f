/*
 * SAX handler that builds a tree of provinces, cities and districts from nested XML elements. Each
 * start tag creates a fresh model that takes its first attribute as its name. Each end tag
 * attaches the finished model to its parent, so a city joins whichever province is open when the
 * city closes. After parsing, getProvinces returns the collected provinces.
 */
package com.zalmetec.sunny.util;

import com.zalmetec.sunny.widget.wheel.entity.CityModel;
import com.zalmetec.sunny.widget.wheel.entity.DistrictModel;
import com.zalmetec.sunny.widget.wheel.entity.ProvinceModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析省、市、县数据的SAX处理器
 */
public class CityXmlHandler extends DefaultHandler {

    private List<ProvinceModel> provinces = new ArrayList<ProvinceModel>();
    ProvinceModel currentProvince = new ProvinceModel();
    CityModel currentCity = new CityModel();
    DistrictModel currentDistrict = new DistrictModel();

    // 获取解析后的数据
    public List<ProvinceModel> getProvinces(){
        return provinces;
    }

	/*
	 * 当读到一个开始标签的时候，会触发这个方法 
	 * uri是命名空间，如果没有使用到命名空间，uri为""。
	 * localName是除去命名空间后，当前标签的名字.
	* attributes代表了当前元素的所有属性（或叫做参数）
	 */
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
            throws SAXException {
        // 省
        if(qName.equals("province")){
            currentProvince = new ProvinceModel();
            // Attributes are read by position, so the name must be the element's first attribute.
            currentProvince.setName(attributes.getValue(0));
            currentProvince.setCityList(new ArrayList<CityModel>());
            // 市
        }else if(qName.equals("city")){
            currentCity = new CityModel();
            currentCity.setName(attributes.getValue(0));
            currentCity.setDistrictList(new ArrayList<DistrictModel>());
            // 县
        }else if(qName.equals("district")){
            currentDistrict = new DistrictModel();
            currentDistrict.setName(attributes.getValue(0));
            // A district also takes its zip code from its second attribute.
            currentDistrict.setZipcode(attributes.getValue(1));
        }
    }

    /**
     * 读取了结束标签后，触发这个方法
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // 县
        if(qName.equals("district")){
            // Example: <province name="P"><city name="C"><district name="D"
            // zipcode="Z"/></city></province> yields one province P holding city C, which holds
            // district D.
            currentCity.getDistrictList().add(currentDistrict);
		// 市
        }else if(qName.equals("city")){
            currentProvince.getCityList().add(currentCity);
		// 省
        }else if(qName.equals("province")){
            provinces.add(currentProvince);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
    }

    @Override
    public void startDocument() throws SAXException {
    }

}
