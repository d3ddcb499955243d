package com.gi.adslibrary.parser;

import com.gi.adslibrary.data.CountryConfig;
import com.gi.adslibrary.data.DefaultConfig;
import com.gi.adslibrary.data.PublicityData;
import com.gi.adslibrary.data.PublisherWeight;
import com.gi.adslibrary.util.SystemUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser para JSON de públicaciones.<br>
 * Carga las diferentes configuraciones para banners e interstitials. Y solicitas las configuraciones en función del país.
 */
public class AdsParser {

	private static final String TAG_ISO_CODE = "iso_code";
	private static final String TAG_PUBLISHER = "publisher";
	private static final String TAG_PUBLISHER_INTERSTITIAL = "publisher_interstitial";
	private static final String TAG_PUBLICITY_PUBLISHER_ID = "publisherID";
	private static final String TAG_PUBLICITY_ID = "id";
	private static final String TAG_PUBLICITY_NAME = "name";
	private static final String TAG_PUBLICITY_WEIGHT = "weight";
	private static final String TAG_PUBLICITY_HAS_INTERSTITIAL = "hasInterstitial";
	private static final String TAG_PUBLICITY_PARAMETERS = "parameters";
	private static final String TAG_PUBLICITY_PARAMETER_KEY = "key";
	private static final String TAG_PUBLICITY_PARAMETER_VALUE = "value";
	private static final String TAG_PUBLICITY_PUBLISHERS = "publicityPublishers";
	private static final String TAG_PUBLICITY_BY_COUNTRY = "publicityByCountry";
	private static final String TAG_PUBLICITY_DEFAULT = "publicityDefault";
	public static final String TAG_ADS = "ads";
	private static final String TAG_PUBLICITY_INTERSTITIAL_DEFAULT = "publicityInterstitialDefault";

	private static AdsParser adsParser = null;
	
	private Map<String, CountryConfig> publishersByCountryMap = new HashMap<String, CountryConfig>();
	private Map<Integer, PublicityData> publishersConfigMap = new HashMap<Integer, PublicityData>();
	private DefaultConfig publishersDefault = new DefaultConfig();
	private Random randomPublisher = new Random(System.currentTimeMillis());
	
	private AdsParser() {
	}
	
	/**
	 * Obtiene la clase que parsea los datos de adslibrary.
	 * @return adsParser
	 */
	public static AdsParser shareAdsParser() {
		if (adsParser == null) {
			adsParser = new AdsParser();
		}
		return adsParser;	
	}
	
	/**
	 * Obtiene el idPublitcity del siguiente publicity para banner.<br>
	 * En función de la configuración, por país o default decuelve uno o otro.<br>
	 * Teniendo en cuenta que se guardan los datos ordenados por weight, mediante una tirada aleatoria te coge uno u otro.
	 * @param useDefault, si le indicamos utilizar default, obtendremos la configuración por defecto si no si tenemos configuración para ese país<br>
	 * El país lo obtenemos mediante el teléfono.
	 * @return idPublicity, si -1 es que no hay configurado ninguno
	 */
	private Integer getNextBannerPublisher(boolean useDefault) {
		// -1 means no pick: no config, an empty list, or a roll beyond the summed weights.
		Integer nextPublisherID = -1;
		CountryConfig publisherConfig = null;
		// When not using the default, the country lookup itself falls back to publishersDefault
		// for countries with no entry, and returns null when the phone gives no country.
		if (!useDefault) {
			publisherConfig = getPublisherConfigByCountryIsoCode();
		} else {
			publisherConfig = publishersDefault;
		}
		
		if (publisherConfig != null) {
			List<PublisherWeight> auxPublishers = publisherConfig.getBannerPublishers();
			
			if (auxPublishers != null && auxPublishers.size() > 0) {			
				// Tirada aleatoria
				int indexRandom = this.randomPublisher.nextInt(100);
				int maxSize = auxPublishers.size();
				int totalWeight = 0;
				// Cumulative weight walk. The roll is 0..99, and the first entry whose running
				// total exceeds it is picked. With weights 50, 30, 20, a roll of 62 passes 50,
				// then reaches 80 > 62 and picks the second entry. If the weights add up to less
				// than 100, rolls at or above the sum pick nothing, and -1 is returned.
				for (int i=0; i<maxSize && nextPublisherID == -1; i++) {
					PublisherWeight publisher = auxPublishers.get(i);
					totalWeight += publisher.getWeight();
					
					if (totalWeight > indexRandom) {
						nextPublisherID = publisher.getId();
					}
				}
			}
		}
		return nextPublisherID;
	}
	
	/**
	 * Obtiene el idPublitcity del siguiente publicity para interstitial.<br>
	 * En función de la configuración, por país o default decuelve uno o otro.<br>
	 * Teniendo en cuenta que se guardan los datos ordenados por weight, mediante una tirada aleatoria te coge uno u otro.
	 * @param useDefault, si le indicamos utilizar default, obtendremos la configuración por defecto si no si tenemos configuración para ese país<br>
	 * El país lo obtenemos mediante el teléfono.
	 * @return idPublicity, si -1 es que no hay configurado ninguno
	 */
	private Integer getNextInterstitialPublisher(boolean useDefault) {
		// -1 means no pick: no config, an empty interstitial list, or a roll beyond the summed
		// weights.
		Integer nextPublisherID = -1;
		CountryConfig publisherConfig = null;
		if (!useDefault) {
			publisherConfig = getPublisherConfigByCountryIsoCode();
		} else {
			publisherConfig = publishersDefault;
		}
		
		if (publisherConfig != null) {
			List<PublisherWeight> auxPublishers = publisherConfig.getInterstitialPublishers();
			
			if (auxPublishers != null && auxPublishers.size() > 0) {			
				// Tirada aleatoria
				int indexRandom = this.randomPublisher.nextInt(100);
				int maxSize = auxPublishers.size();
				int totalWeight = 0;
				// Same cumulative walk as for banners. The roll is 0..99, the first running total
				// above it wins, and totals under 100 can leave the result at -1.
				for (int i=0; i<maxSize && nextPublisherID == -1; i++) {
					PublisherWeight publisher = auxPublishers.get(i);
					totalWeight += publisher.getWeight();
					
					if (totalWeight > indexRandom) {
						nextPublisherID = publisher.getId();
					}
				}
			}
		}
		return nextPublisherID;
	}
	
	/**
	 * Parsea los datos de situación de publicities en función del país y los ordena.
	 * @param publishersByCountryJSONArray, json con la información.
	 * @return mapa de datos por country.
	 */
	private Map<String, CountryConfig> processPublishersByCountry(JSONArray publishersByCountryJSONArray) {
		// Entries that fail to parse are skipped one by one, so a single bad country does not
		// discard the rest.
		Map<String, CountryConfig> auxPublisherByCountryMap = new HashMap<String, CountryConfig>();
		if (publishersByCountryJSONArray != null) {
			int length = publishersByCountryJSONArray.length();
			for (int i=0; i<length; i++) {
				try {
					// Publishers por paises
					JSONObject publisherByCountryJSON = publishersByCountryJSONArray.getJSONObject(i);
					CountryConfig countryConfig = new CountryConfig();
					
					String isoCode = null;
					if (publisherByCountryJSON.has(TAG_ISO_CODE)) {
						isoCode = publisherByCountryJSON.getString(TAG_ISO_CODE);
						// The code is stored exactly as written, but lookups lowercase the phone's
						// code, so keys must be lowercase in the JSON to ever match.
						countryConfig.setIsoCode(isoCode);
					}
					
					// Array publicities por país
					if (publisherByCountryJSON.has(TAG_PUBLISHER)) {
						JSONArray publishersArrayJSON = publisherByCountryJSON.getJSONArray(TAG_PUBLISHER);
						countryConfig.setBannerPublishers(processPublishersWeight(publishersArrayJSON));
					}
					
					if (publisherByCountryJSON.has(TAG_PUBLISHER_INTERSTITIAL)) {
						JSONArray publishersArrayJSON = publisherByCountryJSON.getJSONArray(TAG_PUBLISHER_INTERSTITIAL);
						countryConfig.setInterstitialPublishers(processPublishersWeight(publishersArrayJSON));
					}
					
					// A country without iso_code is parsed but dropped, since it could never be
					// looked up. When two entries share a code, the later one wins.
					if (isoCode != null) {
						auxPublisherByCountryMap.put(isoCode, countryConfig);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return auxPublisherByCountryMap;
	}
	
	/**
	 * Parsea los datos de orden de aparición de los publicities.
	 * @param publisherWeightJSONArray, json con los pesos de cada publicity.
	 * @return lista de publicities ordenada.
	 */
	private List<PublisherWeight> processPublishersWeight(JSONArray publisherWeightJSONArray) {
		// Never returns null. A null array or all-bad entries give an empty list, which the
		// selectors treat as no publisher.
		List<PublisherWeight> auxPublishers = new ArrayList<PublisherWeight>();
		if (publisherWeightJSONArray != null) {
			int length = publisherWeightJSONArray.length();
			for (int i=0; i<length; i++) {
				try {
					JSONObject publisherWeightJSON = publisherWeightJSONArray.getJSONObject(i);
					PublisherWeight publisher = new PublisherWeight();
					
					Integer idPublicity = null;
					if (publisherWeightJSON.has(TAG_PUBLICITY_ID)) {
						idPublicity = publisherWeightJSON.getInt(TAG_PUBLICITY_ID);
						publisher.setId(idPublicity);
					}
					
					// A missing weight leaves the PublisherWeight default, so the entry takes part
					// in the sort but may never be picked by the roll.
					if (publisherWeightJSON.has(TAG_PUBLICITY_WEIGHT)) {
						publisher.setWeight(publisherWeightJSON.getInt(TAG_PUBLICITY_WEIGHT));
					}
					
					// Entries without an id are dropped so the selector never returns an id that
					// cannot be looked up.
					if (idPublicity != null) {
						auxPublishers.add(publisher);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		
			if (auxPublishers != null && auxPublishers.size() > 0) {
				// Ordering comes from PublisherWeight's own compareTo. The roll walks the list in
				// this order, so it decides which id covers which range of rolls.
				Collections.sort(auxPublishers);
			}
		}
		
		return auxPublishers;
	}

	/**
	 * Obtiene la lista de publicities que tenemos y sus datos.
	 * @param listJSONArray, json con los publicities.
	 * @return mapa de publicities por id.
	 * @throws JSONException si el json no tiene el formato esperado.
	 */
	private Map<Integer, PublicityData> readListPublicities(JSONArray listJSONArray) throws JSONException {
		// Unlike the weight lists, any malformed entry here throws and aborts the whole list,
		// leaving the previous map in place.
		Map<Integer, PublicityData> publicityMap = new HashMap<Integer, PublicityData>();
		if (listJSONArray != null) {
			for (int i=0; i<listJSONArray.length(); i++) {
				JSONObject publicityJSON = listJSONArray.getJSONObject(i);
			
				PublicityData publicityData = new PublicityData();
				if (publicityJSON.has(TAG_PUBLICITY_ID)) {
					publicityData.setId(publicityJSON.getInt(TAG_PUBLICITY_ID));
				}
				
				if (publicityJSON.has(TAG_PUBLICITY_NAME)) {
					publicityData.setName(publicityJSON.getString(TAG_PUBLICITY_NAME));
				}
				
				if (publicityJSON.has(TAG_PUBLICITY_PUBLISHER_ID)) {
					publicityData.setPublisherID(publicityJSON.getString(TAG_PUBLICITY_PUBLISHER_ID));
				}
				
				if (publicityJSON.has(TAG_PUBLICITY_HAS_INTERSTITIAL)) {
					publicityData.setHasInterstitial(publicityJSON.getBoolean(TAG_PUBLICITY_HAS_INTERSTITIAL));
				} else {
					// Missing optional fields get explicit defaults: no interstitial, weight 0.
					publicityData.setHasInterstitial(false);
				}
				
				if (publicityJSON.has(TAG_PUBLICITY_WEIGHT)) {
					publicityData.setWeight(publicityJSON.getInt(TAG_PUBLICITY_WEIGHT));
				} else {
					publicityData.setWeight(0);
				}
				
				if (publicityJSON.has(TAG_PUBLICITY_PARAMETERS)) {
					HashMap<String, String> auxParameters = new HashMap<String, String>();
					JSONArray arrayParameters = publicityJSON.getJSONArray(TAG_PUBLICITY_PARAMETERS);
					for (int j=0; j<arrayParameters.length(); j++) {
						JSONObject oParameter = arrayParameters.getJSONObject(j);
						if (oParameter.has(TAG_PUBLICITY_PARAMETER_KEY) && oParameter.has(TAG_PUBLICITY_PARAMETER_VALUE)) {
							// Parameters missing either key or value are skipped. With duplicate
							// keys, the last one wins.
							auxParameters.put(oParameter.getString(TAG_PUBLICITY_PARAMETER_KEY), oParameter.getString(TAG_PUBLICITY_PARAMETER_VALUE));
						}
					}
					publicityData.setParameters(auxParameters);
				}
				
				//Y lo metemos
				publicityMap.put(publicityData.getId(), publicityData);
			}
		}
		return publicityMap;
	}
	
	/**
	 * Obtiene un publisher para banner.
	 * @param useDefault, si se usa la configuración por defecto.
	 * @return publicity seleccionado o null.
	 */
	public PublicityData getBannerPublisherByCountryIsoCode(boolean useDefault) {
		PublicityData publisherReturn = null;
		
		// Returns null when the phone gives no country, unless useDefault asks for the default
		// config, which needs no country.
		if (useDefault || getPublisherConfigByCountryIsoCode() != null) {
			//Buscamos si encaja con alguno en los paises
			if (this.publishersConfigMap != null) {
				
				Integer idPublicitySelect = getNextBannerPublisher(useDefault);
				
				// Guards the -1 "no pick" result. An id with no matching publicity also yields
				// null.
				if (idPublicitySelect >= 0) {
					if (this.publishersConfigMap.containsKey(idPublicitySelect)) {
						publisherReturn = this.publishersConfigMap.get(idPublicitySelect);
					}
				}
			}
		}
		
		return publisherReturn;
	}
	
	/**
	 * Obtiene un publisher para interstitial.
	 * @param useDefault, si se usa la configuración por defecto.
	 * @return publicity seleccionado o null.
	 */
	public PublicityData getInterstitialPublisherByCountryIsoCode(boolean useDefault) {
		PublicityData publisherReturn = null;
		
		// As for banners, the default config needs no country.
		if (useDefault || getPublisherConfigByCountryIsoCode() != null) {
			//Buscamos si encaja con alguno en los paises
			if (this.publishersConfigMap != null) {
				
				Integer idPublicitySelect = getNextInterstitialPublisher(useDefault);
				
				// Same guards as for banners: -1 or an unknown id both yield null.
				if (idPublicitySelect >= 0) {
					if (this.publishersConfigMap.containsKey(idPublicitySelect)) {
						publisherReturn = this.publishersConfigMap.get(idPublicitySelect);
					}
				}
			}
		}
		
		return publisherReturn;
	}
	
	/**
	 * Obtiene el publicity concreto de la lista de publicities.
	 * @param idPublisher, id del publicity.
	 * @return publicity o null.
	 */
	public PublicityData getPublicityPublisher(int idPublisher) {
		PublicityData publisherReturn = null;
		if (this.publishersConfigMap != null) {
			// Returns null for ids not present in the publicity map.
			publisherReturn = this.publishersConfigMap.get(idPublisher);
		}
		return publisherReturn;
	}
	
	/**
	 * Obtiene los valores de config de publicities en función del país obtenido del teléfono.
	 * @return configuración
	 */
	public CountryConfig getPublisherConfigByCountryIsoCode() {
		CountryConfig publisherReturn = null;
		String isoCode = SystemUtility.getCountryPhone();
		
		if (isoCode != null) {
			// Country keys are matched in lowercase.
			String lowerIsoCode = isoCode.toLowerCase();
			// A country listed with a null config gives null here, while an unlisted country falls
			// back to the default config.
			if (this.publishersByCountryMap != null && this.publishersByCountryMap.containsKey(lowerIsoCode)) {
				CountryConfig countryConfig = this.publishersByCountryMap.get(lowerIsoCode);
				if (countryConfig != null) {
					publisherReturn = countryConfig;
				}
			} else {
				publisherReturn = this.publishersDefault;
			}
		}

		return publisherReturn;
	}
	
	/**
	 * Obtiene la configuración por país.
	 */
	public Map<String, CountryConfig> getPublishersByCountryMap() {
		return publishersByCountryMap;
	}
	
	/**
	 * Obtiene la lista de publicities disponibles.
	 */
	public Map<Integer, PublicityData> getPublishersConfigMap() {
		return publishersConfigMap;
	}
	
	/**
	 * Obtiene la configuración default.
	 */
	public DefaultConfig getPublishersDefault() {
		return publishersDefault;
	}

	/**
	 * Carga el JSON y parsea los datos de adslibrary (publicities).
	 * @param adsLibraryRoot JSONObject
	 * @throws Exception si el json no tiene el formato esperado.
	 */
	public void loadAdsParser(JSONObject adsLibraryRoot) throws Exception {
		
		// Each section replaces only its own part of the state. Keys absent from this JSON leave
		// whatever an earlier load set, and a null root changes nothing.
		if (adsLibraryRoot != null) {
			List<PublisherWeight> auxPublishers = null;
			
			//Primero cargamos los publishers por defecto (con porcentaje)
			if (adsLibraryRoot.has(TAG_PUBLICITY_DEFAULT)) {
				JSONArray publishersDefaultJSONArray = adsLibraryRoot.getJSONArray(TAG_PUBLICITY_DEFAULT);
				auxPublishers = processPublishersWeight(publishersDefaultJSONArray);
				// The default banner list is set on the existing DefaultConfig instance rather
				// than a new one.
				this.publishersDefault.setBannerPublishers(auxPublishers);
			}
			
			//Cargamos los publishers de interstitial por defecto (con porcentaje)
			if (adsLibraryRoot.has(TAG_PUBLICITY_INTERSTITIAL_DEFAULT)) {
				JSONArray publishersDefaultJSONArray = adsLibraryRoot.getJSONArray(TAG_PUBLICITY_INTERSTITIAL_DEFAULT);
				auxPublishers = processPublishersWeight(publishersDefaultJSONArray);
				this.publishersDefault.setInterstitialPublishers(auxPublishers);
			}
			
			// Lo siguiente son los publicities de los países, y luego los datos de cada uno.
			if (adsLibraryRoot.has(TAG_PUBLICITY_BY_COUNTRY)) {
				JSONArray publishersByCountryJSONArray = adsLibraryRoot.getJSONArray(TAG_PUBLICITY_BY_COUNTRY);
				this.publishersByCountryMap = processPublishersByCountry(publishersByCountryJSONArray);
			}
			
			// Listado de publishers (publicities)
			if (adsLibraryRoot.has(TAG_PUBLICITY_PUBLISHERS)) {
				JSONArray publicityArrayJSON = adsLibraryRoot.getJSONArray(TAG_PUBLICITY_PUBLISHERS);
				// Exceptions from this call propagate to the caller after the earlier sections
				// have already been applied.
				this.publishersConfigMap = readListPublicities(publicityArrayJSON);
			}
		}
	}
	
	/**
	 * Asigna la configuración por país.
	 * @param publishersByCountryMap
	 */
	public void setPublishersByCountryMap(Map<String, CountryConfig> publishersByCountryMap) {
		this.publishersByCountryMap = publishersByCountryMap;
	}
	
	/**
	 * Asigna la lista de publicities para consultar los datos.
	 * @param publishersConfigMap
	 */
	public void setPublishersConfigMap(Map<Integer, PublicityData> publishersConfigMap) {
		this.publishersConfigMap = publishersConfigMap;
	}
	
	/**
	 * Asigna la configuración por defecto.
	 * @param publishersDefault
	 */
	public void setPublishersDefault(DefaultConfig publishersDefault) {
		this.publishersDefault = publishersDefault;
	}
	
	/**
	 * Sorts by weight in descending order. Nulls go after non-null values, and two nulls compare
	 * equal.
	 */
	public class PublisherDataWeightComparator implements Comparator<PublicityData> {
	    @Override
	    public int compare(PublicityData left, PublicityData right) {
	    	int retorno = 0;
	    	
	    	if (left != null && right != null) {
		        // The arguments are swapped (right before left) so that higher weights come first.
		        retorno = Integer.compare(right.getWeight(), left.getWeight());
	    	} else if (left != null) {
	    		retorno = -1;
	    	} else if (right != null) {
	    		retorno = 1;
	    	}
	        return retorno;
	    }
	}
}
